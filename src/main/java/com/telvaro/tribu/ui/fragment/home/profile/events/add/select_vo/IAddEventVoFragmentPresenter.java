package com.telvaro.tribu.ui.fragment.home.profile.events.add.select_vo;

public interface IAddEventVoFragmentPresenter {
}
