/*
 * Shows blocked users in a RecyclerView, each row with an avatar, a name and an unblock button
 * that hands that row's user to the listener. The click only reports the user. The row leaves the
 * list when the caller later calls removeUser, which deletes from the same mutable list and
 * animates the row out.
 */
package com.telvaro.tribu.ui.fragment.home.profile.settings.blocked.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telvaro.tribu.R
import com.telvaro.tribu.core.model.room.user.User
import com.telvaro.tribu.ui.view.AvatarImageView
import com.telvaro.tribu.ui.view.ExtendedButton
import com.telvaro.tribu.ui.view.ExtendedTextView

/**
 * data keeps the list object the caller passed in, so removeUser also changes the caller's list.
 */
class BlockedUsersAdapter(private var data:MutableList<User>, private val eventListener: BlockedUsersAdapterListener)
    :RecyclerView.Adapter<BlockedUsersAdapter.BlockedUserViewHolder>()
{
    class BlockedUserViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        companion object
        {
            fun newInstance(parent: ViewGroup): BlockedUserViewHolder
            {
                return BlockedUserViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.blocked_user_list_item, parent, false))
            }
        }
    }
    abstract class BlockedUsersAdapterListener
    {
        abstract fun unblockListener(user: User)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedUserViewHolder
    {
        return BlockedUserViewHolder.newInstance(parent)
    }

    override fun getItemCount(): Int
    {
        return data.size
    }

    override fun onBindViewHolder(holder: BlockedUserViewHolder, position: Int)
    {
        val user = data[position]
        holder.itemView.findViewById<AvatarImageView>(R.id.user_image).setUrl(user.image, true)
        holder.itemView.findViewById<ExtendedTextView>(R.id.user_name).text = user.getName()
        // The lambda captures this row's user, and a recycled holder gets its old click listener
        // replaced on each bind.
        holder.itemView.findViewById<ExtendedButton>(R.id.user_unblock).setOnClickListener {
            eventListener.unblockListener(user)
        }
    }
    fun removeUser(user: User)
    {
        // The user must be in the list, because indexOf returns -1 when there is no equal element
        // and removeAt(-1) throws.
        val index = data.indexOf(user)
        data.removeAt(index)
        // Notifying after the removal keeps the animation in step with getItemCount, which now
        // returns one fewer.
        notifyItemRemoved(index)
    }
    fun isEmpty() : Boolean
    {
        return data.isEmpty()
    }
}
