// STAND-IN: the Facebook SDK's Sharer and its Result (Facebook SDK, a share service, not rebuilt).
package com.facebook.share;

public interface Sharer {

    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
