/*
 * Gson fills a feed post from the server, Room stores it in the posts table, and Android parcels
 * it between components. The setters for likes, comments, the like flag and the inappropriate mark
 * raise data binding change events, so bound views refresh in place. The structured text is kept
 * as raw JSON and turned into element objects lazily by getElements, which caches them until
 * setText replaces the text. Room ignores the organization and the attachments, so a post read
 * from the database has no organization and an empty attachment list.
 */
package com.telvaro.tribu.core.model.room.post.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.telvaro.tribu.core.api.post.model.IElement;
import com.telvaro.tribu.core.api.post.model.IPost;
import com.telvaro.tribu.core.api.post.model.PostElementsFactory;
import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;
import com.telvaro.tribu.core.model.room.user.User;
import com.telvaro.tribu.core.util.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A news feed post. The counters, the like flag and the inappropriate mark notify property ids
 * 1 (comments count), 2 (inappropriate mark), 3 (liked) and 4 (likes count), which the feed rows
 * listen to. Attachments come from a separate request and are added to the list afterwards.
 */
@Entity(tableName = "posts")
public class Post extends BaseObservable implements IPost, Parcelable {

    /**
     * This is both the Room primary key and the JSON id, so getById finds stored posts by the
     * server's id.
     */
    @PrimaryKey
    @SerializedName("id")
    private int id;

    /**
     * The user is embedded, so its columns live in the posts row, each column name carrying the
     * user prefix.
     */
    @Embedded(prefix = "user")
    @SerializedName("user")
    private User user;

    @Ignore
    @SerializedName("organization")
    private SimpleOrganization simpleOrganization;

    @SerializedName("caption")
    private String caption;

    /**
     * The structured text: a JSON array of elements (text, dictionary, sticker, metadata).
     */
    @SerializedName("text")
    private JsonElement text;

    @SerializedName("published_date")
    private String publishDate;

    @SerializedName("likes_count")
    private int likesCount;

    @SerializedName("comments_count")
    private int commentsCount;

    @SerializedName("is_liked")
    private boolean liked;

    @SerializedName("inappropriate_mark")
    private boolean inappropriateMark;

    @SerializedName("attachments_count")
    private int attachmentsCount;

    /**
     * The list starts empty after Room or Gson builds a post through the no-arg constructor; an
     * explicit JSON null can still overwrite it, which getAttachments handles.
     */
    @Ignore
    @SerializedName("attachments")
    private List<PostAttachment> attachments = new ArrayList<>();

    /**
     * Being transient keeps this cache out of Gson, and Ignore keeps it out of Room; it is always
     * rebuilt from text.
     */
    @Ignore
    private transient List<IElement> elements;

    public Post() {
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public SimpleOrganization getSimpleOrganization() {
        return simpleOrganization;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public JsonElement getText() {
        return text;
    }

    public void setText(JsonElement text) {
        this.text = text;
        // Clears the cache so the next getElements call parses the new text instead of returning
        // stale elements.
        this.elements = null;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    /**
     * The publication time as a GMT calendar; a missing date reads as now.
     */
    public Calendar getPublishedDate() {
        return DateTimeHelper.INSTANCE.getNewGMTCalendarInstance(
                DateTimeHelper.INSTANCE.parse(publishDate, "yyyy-MM-dd'T'HH:mm:ss").getTime());
    }

    @Override
    public int getLikesCount() {
        return likesCount;
    }

    @Override
    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
        notifyPropertyChanged(4);
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
        notifyPropertyChanged(1);
    }

    @Override
    public boolean isLiked() {
        return liked;
    }

    @Override
    public void setLiked(boolean liked) {
        this.liked = liked;
        notifyPropertyChanged(3);
    }

    public boolean getInappropriateMark() {
        return inappropriateMark;
    }

    public void setInappropriateMark(boolean inappropriateMark) {
        this.inappropriateMark = inappropriateMark;
        notifyPropertyChanged(2);
    }

    public int getAttachmentsCount() {
        return attachmentsCount;
    }

    public void setAttachmentsCount(int attachmentsCount) {
        this.attachmentsCount = attachmentsCount;
    }

    /**
     * Never null; attachments loaded later are added to this list.
     */
    public List<PostAttachment> getAttachments() {
        // Turns a null list into an empty one, so attachments loaded later can be added in place.
        if (attachments == null) attachments = new ArrayList<>();
        return attachments;
    }

    /**
     * The elements of the structured text, parsed once; unknown elements are left out.
     */
    @Override
    public List<IElement> getElements() {
        // Parses at most once for each text; later calls return the same list instance until
        // setText clears it.
        if (elements == null) {
            List<IElement> list = new ArrayList<>();
            // A null text, or a JSON value that is not an array, gives an empty list rather than
            // an error.
            if (text != null && text.isJsonArray()) {
                for (JsonElement json : text.getAsJsonArray()) {
                    // For example, an array of three elements with one type the factory does not
                    // recognise gives a list of two.
                    IElement element = PostElementsFactory.INSTANCE.provideElement(json);
                    if (element != null) list.add(element);
                }
            }
            elements = list;
        }
        return elements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in Post(Parcel); a new field must go at the same
        // position in both.
        dest.writeInt(id);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(simpleOrganization, flags);
        dest.writeString(caption);
        // JsonElement cannot be parceled, so the text travels as its JSON string and is parsed
        // again on reading; null stays null.
        dest.writeString(text == null ? null : text.toString());
        dest.writeString(publishDate);
        dest.writeInt(likesCount);
        dest.writeInt(commentsCount);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(inappropriateMark ? 1 : 0);
        dest.writeInt(attachmentsCount);
        // Going through getAttachments means an empty list is written instead of null, so the
        // reader always gets a list.
        dest.writeTypedList(getAttachments());
    }

    /**
     * Ignore tells Room to build posts with the no-arg constructor, not this one.
     */
    @Ignore
    protected Post(Parcel in) {
        id = in.readInt();
        user = in.readParcelable(User.class.getClassLoader());
        simpleOrganization = in.readParcelable(SimpleOrganization.class.getClassLoader());
        caption = in.readString();
        String json = in.readString();
        // The elements cache stays null here, so getElements parses the restored text on first
        // use.
        text = json == null ? null : JsonParser.parseString(json);
        publishDate = in.readString();
        likesCount = in.readInt();
        commentsCount = in.readInt();
        // The booleans travel as ints, and any non-zero value reads back as true.
        liked = in.readInt() != 0;
        inappropriateMark = in.readInt() != 0;
        attachmentsCount = in.readInt();
        attachments = in.createTypedArrayList(PostAttachment.CREATOR);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
