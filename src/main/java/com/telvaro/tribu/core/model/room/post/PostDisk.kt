package com.telvaro.tribu.core.model.room.post

import com.telvaro.tribu.core.model.room.Repository
import com.telvaro.tribu.core.model.room.post.model.Post

/**
 * Post repository. add and getById come from Repository.
 */
class PostDisk(private val postDao: PostDao) : Repository<Post>(postDao)
