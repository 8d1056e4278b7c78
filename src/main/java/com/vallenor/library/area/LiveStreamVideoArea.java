/*
 * Area for the live stream screen. It holds the current LiveStream, which is set from outside, and
 * creates a chat room view model for a given chat id, bound to this church and area.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.LibApplication;
import com.vallenor.library.features.common.chats.AbstractChatRoomViewModel;
import com.vallenor.library.features.common.chats.ChatAwareArea;
import com.vallenor.library.features.livestream.LiveStreamChatRoomViewModel;
import com.vallenor.library.features.livestream.LiveStreamDetailFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.LiveStream;

import org.json.JSONObject;

/**
 * The church's live stream: the stream's screen, and the stream's in-app chat room.
 */
public class LiveStreamVideoArea extends AbstractArea implements AbstractArea.FragmentProviderArea, ChatAwareArea {
    /**
     * Not read from the JSON; it is null until setLiveStream is called and may be set back to
     * null.
     */
    private LiveStream liveStream;

    public LiveStreamVideoArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Nullable
    public LiveStream getLiveStream() {
        return liveStream;
    }

    public void setLiveStream(@Nullable LiveStream liveStream) {
        this.liveStream = liveStream;
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return LiveStreamDetailFragment.Companion.newInstance(extras);
    }

    @NonNull
    @Override
    public AbstractChatRoomViewModel getChatRoomViewModelViewModel(@NonNull String chatId) {
        // Builds a new view model on each call from the application, the church, the area id and
        // the chat id.
        return new LiveStreamChatRoomViewModel(LibApplication.getInstance(), church, getId(), chatId);
    }
}
