/*
 * Navigation contract for the news feed. Each method opens one destination, such as post creation,
 * reports, opportunities, or the comments or editing of a given Post, or confirms an inappropriate
 * mark.
 */
package com.telvaro.tribu.ui.fragment.home.newsfeed;

import com.telvaro.tribu.core.model.room.opportunity.SimpleOrganization;
import com.telvaro.tribu.core.model.room.post.model.Post;
import com.telvaro.tribu.ui.base.presenter.fragment.BaseFragmentRouter;

import java.util.List;

public interface NewsFeedFragmentRouter extends BaseFragmentRouter {
    void showSuggestNeed(List<SimpleOrganization> simpleOrganizations);

    void showCratePost();

    void showCreateReport();

    void showOpportunitiesScreen();

    void showCreateVO();

    void showPostComments(Post post);

    void showEditPost(Post post);

    void showInappropriateDialogSuccess();
}
