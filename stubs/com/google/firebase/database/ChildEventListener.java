// Stand-in for the Firebase Realtime Database's child listener (not served), under the
// obfuscated name the sources use.
package com.google.firebase.a;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

public interface a_2 {
    /** A child was added; previousChildName is the key before it, or null. */
    void a(DataSnapshot snapshot, String previousChildName);

    /** A child changed. */
    void b(DataSnapshot snapshot, String previousChildName);

    /** A child was removed. */
    void a(DataSnapshot snapshot);

    /** A child moved. */
    void c(DataSnapshot snapshot, String previousChildName);

    void a(DatabaseError error);
}
