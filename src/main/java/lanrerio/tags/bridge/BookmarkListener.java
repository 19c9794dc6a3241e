package lanrerio.tags.bridge;

interface BookmarkListener {
    void addBookmark(String url, String title);
}
