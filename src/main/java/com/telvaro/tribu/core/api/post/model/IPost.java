/*
 * Read-and-write view of a post's id, elements and like state.
 */
package com.telvaro.tribu.core.api.post.model;

import java.util.List;

public interface IPost {

    List<IElement> getElements();

    int getId();

    boolean isLiked();

    int getLikesCount();

    void setLiked(boolean liked);

    void setLikesCount(int likesCount);
}
