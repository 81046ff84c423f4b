package com.evlevan.common.utils;

import com.evlevan.common.R;

/**
 * Genre names. Genre ids are the store's category ids (R.array.genres_id), so they share the
 * category names of RLUtils.getCategoryResFromID.
 */
public final class GenreUtils {

    private GenreUtils() {
    }

    /**
     * A negative id (a project with no genre, the column default -1) and any id past the known
     * categories give "Others".
     */
    public static int getGenreResFromID(int genreId) {
        if (genreId < 0) {
            return R.string.others;
        }
        return RLUtils.getCategoryResFromID(genreId);
    }
}
