/*
 * Lets a post element serialize itself to a Gson JsonElement.
 */
package com.telvaro.tribu.core.api.post.model;

import com.google.gson.JsonElement;

public interface IElement {

    JsonElement toJson();
}
