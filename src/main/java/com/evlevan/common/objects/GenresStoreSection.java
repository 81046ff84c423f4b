package com.evlevan.common.objects;

/**
 * The section listing the store's genres ("section.genres"), with the font its items are drawn
 * with.
 */
public final class GenresStoreSection extends BaseStoreSection {

    private final GlobalGenreDesc[] genres;
    private final GenreFont genreFont;

    public GenresStoreSection(String id, String title, String height, SectionAudience audience,
                              GlobalGenreDesc[] genres, GenreFont genreFont) {
        super(id, title, height, audience);
        this.genres = genres;
        this.genreFont = genreFont;
    }

    /**
     * Genres without categories in the catalogue are null entries.
     */
    public GlobalGenreDesc[] getGenres() {
        return genres;
    }

    public GenreFont getGenreFont() {
        return genreFont;
    }
}
