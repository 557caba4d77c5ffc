/*
 * Declares callbacks for changing screen, setting comments and toggling an image.
 */
package com.dratezo.extra;

public interface FeedbackFragmentInterface {

    void changeScreen();

    void setComments(String comments);

    void setMustIncludeImage(boolean mustIncludeImage);
}
