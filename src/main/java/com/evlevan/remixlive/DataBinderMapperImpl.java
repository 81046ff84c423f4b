package com.evlevan.remixlive;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evlevan.remixlive.databinding.ContentSongSequenceToolBarBindingSw600dpImpl;
import com.evlevan.remixlive.databinding.FragmentEditSamplesBindingImpl;
import com.evlevan.remixlive.databinding.FragmentSampleDetailBindingImpl;
import com.evlevan.remixlive.databinding.FragmentSongSequenceBindingImpl;

/**
 * The app's data-bound layouts and their binding classes. A layout's root carries the tag
 * "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (tag == null) throw new RuntimeException("view must have a tag");
        if (layoutId == R.layout.fragment_song_sequence && "layout/fragment_song_sequence_0".equals(tag)) {
            return new FragmentSongSequenceBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_sample_detail && "layout/fragment_sample_detail_0".equals(tag)) {
            return new FragmentSampleDetailBindingImpl(component, view);
        }
        if (layoutId == R.layout.fragment_edit_samples && "layout/fragment_edit_samples_0".equals(tag)) {
            return new FragmentEditSamplesBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if (views == null || views.length == 0) return null;
        if (layoutId == R.layout.content_song_sequence_tool_bar
                && ("layout/content_song_sequence_tool_bar_0".equals(views[0].getTag())
                        || "layout-sw600dp/content_song_sequence_tool_bar_0".equals(views[0].getTag()))) {
            return new ContentSongSequenceToolBarBindingSw600dpImpl(component, views);
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) return 0;
        switch (tag) {
            case "layout/fragment_song_sequence_0":
                return R.layout.fragment_song_sequence;
            case "layout/fragment_sample_detail_0":
                return R.layout.fragment_sample_detail;
            case "layout/fragment_edit_samples_0":
                return R.layout.fragment_edit_samples;
            case "layout/content_song_sequence_tool_bar_0":
                return R.layout.content_song_sequence_tool_bar;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
