package com.dorsalia.voiceeffects;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener SongList adds to its song list. It keeps RecyclerView's default handling and
 * reacts to nothing itself.
 */
public class CustomScrollListener extends RecyclerView.OnScrollListener {
}
