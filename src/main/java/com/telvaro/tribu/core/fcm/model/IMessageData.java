/*
 * Read-only view of message fields: organization id, image, title and text.
 */
package com.telvaro.tribu.core.fcm.model;

public interface IMessageData {
    Integer getOrganizationId();
    String getImage();
    String getTitle();
    String getMessage();
}
