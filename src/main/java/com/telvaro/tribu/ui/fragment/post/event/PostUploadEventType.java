/*
 * Three post upload states: in progress, finished and failed.
 */
package com.telvaro.tribu.ui.fragment.post.event;

public enum PostUploadEventType {

    UPLOADING,
    UPLOADED,
    ERROR

}
