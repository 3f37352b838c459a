// Stand-in for a Facebook SDK share content type known only as com.facebook.share.b.f (SDK not
// served): the app only asks the share dialog whether it can show this type.
package com.facebook.share.b;

public class f {
}
