/*
 * Holds a single PostUploadEventType value that describes one post upload event.
 */
package com.telvaro.tribu.ui.fragment.post.event

class PostUploadEvent(val type: PostUploadEventType)
