// Stand-in for the Facebook SDK's share result known only as com.facebook.share.b_2.a_2 (SDK not
// served): the id of the post made.
package com.facebook.share.b_2;

public class a_2 {

    private final String postId;

    public a_2(String postId) {
        this.postId = postId;
    }

    /** The post id. */
    public String a() {
        return postId;
    }
}
