// Stand-in for Firebase Storage's progress listener (not served), under the obfuscated name the
// sources use.
package com.google.firebase.e;

public interface g<T> {
    void a(T snapshot);
}
