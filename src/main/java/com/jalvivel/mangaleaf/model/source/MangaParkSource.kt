/*
 * Scrapes a manga website: listManga reads one listing page per call, parseManga reads a title
 * page with its details and chapter links, and fetchChapter reads the page image list of one
 * chapter. Listing runs off state inherited from MangaSource: mode picks the URL form and the
 * selectors, selectedIds and sortIndex pick the genre and sort, and page moves forward on each
 * call until a ".no-match" block sets isReady. Links from a listing feed parseManga, whose chapter
 * links feed fetchChapter.
 */
package com.jalvivel.mangaleaf.model.source

import com.google.gson.Gson
import com.jalvivel.mangaleaf.model.db.entities.Chapter
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage
import com.jalvivel.mangaleaf.model.db.entities.Manga
import org.jsoup.select.Elements

class MangaParkSource : MangaSource() {
    companion object {
        /**
         * SORT_LABELS and SORT_VALUES are parallel: sortIndex picks a label for the user and
         * indexes SORT_VALUES in buildListUrl, so both arrays must keep the same order and length.
         */
        private val SORT_LABELS = arrayOf("Total Views", "Monthly views", "Rating", "Update", "Create")
        private val SORT_VALUES = arrayOf("views_a", "views_m", "rating", "updateOffline", "create")
        /**
         * Parallel to GENRE_VALUES by index, and the first selected id indexes GENRE_VALUES. Index
         * 0, "All", adds no genre segment to the URL.
         */
        private val GENRE_LABELS = arrayOf("All", "4 koma", "Action", "Adventure", "Award winning",
                "Comedy", "Cooking", "Demons", "Doujinshi", "Drama", "Ecchi", "Fantasy",
                "Gender bender", "Harem", "Historical", "Horror", "Isekai", "Josei", "Kids",
                "Magic", "Martial arts", "Mecha", "Medical", "Military", "Music", "Mystery",
                "One shot", "Parody", "Police", "Psychological", "Reverse harem", "Romance",
                "School life", "Sci fi", "Seinen", "Shoujo", "Shoujo ai", "Shounen", "Shounen ai",
                "Slice of life", "Space", "Sports", "Super power", "Supernatural", "Suspense",
                "Tragedy", "Vampire", "Webtoon", "Yaoi", "Yuri")
        private val GENRE_VALUES = arrayOf("genre", "4-koma", "action", "adventure", "award-winning",
                "comedy", "cooking", "demons", "doujinshi", "drama", "ecchi", "fantasy",
                "gender-bender", "harem", "historical", "horror", "isekai", "josei", "kids",
                "magic", "martial-arts", "mecha", "medical", "military", "music", "mystery",
                "one-shot", "parody", "police", "psychological", "reverse-harem", "romance",
                "school-life", "sci-fi", "seinen", "shoujo", "shoujo-ai", "shounen", "shounen-ai",
                "slice-of-life", "space", "sports", "super-power", "supernatural", "suspense",
                "tragedy", "vampire", "webtoon", "yaoi", "yuri")
    }

    override fun supportsSearch(): Boolean {
        return false
    }

    override fun getSortOptions(): Array<String> {
        return SORT_LABELS
    }

    override fun getGenreOptions(): Array<String> {
        return GENRE_LABELS
    }

    public override fun listManga(): List<Manga> {
        val doc = fetchDocument(buildListUrl())
        // Default listings and other modes use different markup: ".ls1" items with h3 titles
        // versus ".manga-list" items with h2 titles.
        val container = if (mode == Mode.DEFAULT) ".ls1" else ".manga-list"
        val mangaList = ArrayList<Manga>()
        for (e in doc.select("$container .item")) {
            val manga = Manga()
            val headSelector = if (mode == Mode.DEFAULT) "h3" else "h2"
            manga.title = e.selectFirst("$headSelector a").text()
            // The href is relative to the site, so the host is prepended.
            manga.detailLink = "https://mangapark.me" + e.selectFirst("$headSelector a").attr("href")
            // Prefixing "http:" turns a scheme-less src such as "//host/img.jpg" into a full URL.
            manga.image = "http:" + e.selectFirst(".cover img").attr("src")
            mangaList.add(manga)
        }
        // The ".no-match" check marks the listing as ready. Otherwise page, the page number in
        // buildListUrl, moves to the next page.
        if (doc.select(".no-match").isNotEmpty()) {
            isReady = true
        } else {
            page += 1
        }
        return mangaList
    }

    override fun parseManga(link: String): Manga {
        val doc = fetchDocument(link)
        val manga = Manga()
        manga.title = doc.selectFirst(".pb-1.mb-2.hd a")?.text()
        manga.image = "http:" + doc.selectFirst(".cover img").attr("src")
        manga.detailLink = link
        manga.description = doc.selectFirst(".summary")?.text()

        // Rows of the ".attr" table are read by fixed position: 4 author, 5 artist, 6 genres, 8
        // release date, 9 status.
        val properties: Elements? = doc.select(".attr tr")
        manga.author = properties?.get(4)?.selectFirst("td a")?.text()
        manga.artist = properties?.get(5)?.selectFirst("td a")?.text()
        // Genre link texts are joined with "|", e.g. "Action|Comedy", giving an empty string when
        // the row has no links.
        manga.tags = properties?.get(6)?.select("td > a")?.mapNotNull { it.text() }.orEmpty().joinToString(separator = "|")
        manga.releaseDate = properties?.get(8)?.selectFirst("td")?.text()
        manga.status = properties?.get(9)?.selectFirst("td")?.text()

        val chapterList = ArrayList<Chapter>()
        var volumeList = doc.selectFirst("#list > div")
        // Counts from 0 at the oldest chapter, so older chapters get smaller positions.
        var orderPosition = 0
        // Volumes and chapters are listed newest first; walk them oldest first
        for (volume in volumeList.select(".volume").reversed()) {
            for (chapterItem in volume.select(".chapter li").reversed()) {
                val a = chapterItem.selectFirst("a")
                chapterList.add(Chapter().apply {
                    title = a?.text() ?: ""
                    detailLink = "https://mangapark.me" + (a?.attr("href") ?: "null")
                    this.orderPosition = orderPosition
                    orderPosition += 1
                })
            }
        }
        // Turns the list back to newest first while each chapter keeps its position. For listed
        // chapters C, B, A the walk gives A=0, B=1, C=2, and the result is C(2), B(1), A(0).
        chapterList.reverse()
        manga.chapters = chapterList
        return manga
    }

    public override fun fetchChapter(link: String): Chapter {
        // Drops the last path segment of the link, e.g. "a/b/c" becomes "a/b", and fetches that
        // page.
        val doc = fetchDocument(link.substring(0, link.lastIndexOf("/")))
        val chapter = Chapter()

        // Keeps the ".loc" text after its first "/", trimmed, e.g. "Name / Ch. 3" gives "Ch. 3".
        chapter.title = doc.selectFirst(".loc").text().substring(doc.selectFirst(".loc").text().indexOf("/") + 1).trim()

        // The page list is embedded as a JSON array after "_load_pages" in a script
        val docString = doc.html()
        // Starts at the first "[" after "_load_pages" and ends at the next "]", inclusive. The
        // array items therefore must hold no "]" themselves.
        val start = docString.indexOf("[", docString.indexOf("_load_pages"))
        val end = docString.indexOf("]", start) + 1
        val imageUrls = Gson()
                .fromJson<Array<ChapterPageJsonItem>>(docString.substring(start, end), Array<ChapterPageJsonItem>::class.java)

        var pageCount = 0
        // Page numbers follow the JSON array order and start at 1.
        chapter.chapterPages.addAll(imageUrls.map {
            pageCount += 1
            ChapterPage().apply {
                pageNumber = pageCount
                image = if (it.getUrl().startsWith("//")) "http:" + it.getUrl() else it.getUrl()
            }
        })
        return chapter
    }

    fun buildListUrl(): String {
        if (mode == Mode.DEFAULT) {
            val genre = if (selectedIds.isEmpty() || selectedIds.first() == 0) "" else "/${GENRE_VALUES[selectedIds.first()]}"
            return "https://mangapark.me/genre$genre/$page?${SORT_VALUES[sortIndex]}"
        }
        return "https://mangapark.me/search?q=$searchQuery&page=$page"
    }

    /**
     * Gson fills the fields by name from the JSON keys n, w, h and u. Only u, the image URL, is
     * read.
     */
    private data class ChapterPageJsonItem(
            var n: Int = 0,
            var w: Int = 0,
            var h: Int = 0,
            private var u: String = "") {

        fun getUrl() : String {
            return u
        }
    }
}
