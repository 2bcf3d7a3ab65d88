/*
 * Scrapes a second manga website with the same three operations. listManga pages through results
 * using page as an item offset, and reset returns that offset to 0 and clears isReady. parseManga
 * reads a title page's details and chapter table. fetchChapter requests a chapter one page at a
 * time and learns the page count from the first response.
 */
package com.jalvivel.mangaleaf.model.source

import com.jalvivel.mangaleaf.model.db.entities.Chapter
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage
import com.jalvivel.mangaleaf.model.db.entities.Manga
import org.jsoup.select.Elements

class MangaReaderSource : MangaSource() {
    companion object {
        /**
         * SORT_VALUES holds the numeric order parameter for the label at the same index, selected
         * by sortIndex.
         */
        private val SORT_LABELS = arrayOf("Popularity", "Alphabetical")
        private val SORT_VALUES = arrayOf(2, 1)
        /**
         * Each label's position is its digit position in the genre string built by buildListUrl,
         * so reordering this array changes which genre a digit selects.
         */
        private val GENRE_LABELS = arrayOf("Action", "Adventure", "Comedy", "Demons", "Drama",
                "Ecchi", "Fantasy", "Gender Bender", "Harem", "Historical", "Horror", "Josei",
                "Magic", "Martial Arts", "Mature", "Mecha", "Military", "Mystery", "One Shot",
                "Psychological", "Romance", "School Life", "Sci-Fi", "Seinen", "Shoujo",
                "Shoujoai", "Shounen", "Shounenai", "Slice of Life", "Smut", "Sports",
                "Super Power", "Supernatural", "Tragedy", "Vampire", "Yaoi", "Yuri")
    }

    override fun getSortOptions(): Array<String> {
        return SORT_LABELS
    }

    override fun getGenreOptions(): Array<String> {
        return GENRE_LABELS
    }

    override fun reset() {
        isReady = false
        page = 0
    }

    public override fun listManga(): List<Manga> {
        val doc = fetchDocument(buildListUrl())
        val mangaList = ArrayList<Manga>()
        for (e in doc.select("#mangaresults .mangaresultitem")) {
            val manga = Manga()
            val style = e.selectFirst(".imgsearchresults").attr("style")
            manga.title = e.selectFirst(".manga_name a").text()
            manga.detailLink = "https://www.mangareader.net" + e.selectFirst(".manga_name a").attr("href")
            // Takes the text between the first and last single quotes of the style attribute, e.g.
            // "background:url('X')" gives X.
            manga.image = style.substring(style.indexOf("'") + 1, style.lastIndexOf("'"))
            mangaList.add(manga)
        }
        // Page grows by the number of results, so p is an item offset, not a page number. An
        // empty page ends listing.
        if (mangaList.size == 0) {
            isReady = true
        } else {
            page += mangaList.size
        }
        return mangaList
    }

    override fun parseManga(link: String): Manga {
        val doc = fetchDocument(link)
        val manga = Manga()
        manga.title = doc.selectFirst(".aname")?.text()
        manga.description = doc.selectFirst("#readmangasum p")?.text()
        manga.image = doc.selectFirst("#mangaimg img")?.attr("src")
        manga.detailLink = link

        // Rows are read by fixed position: 2 release date, 3 status, 4 author, 5 artist, 7 genres.
        // The value sits in each row's last cell.
        val properties: Elements? = doc.select("#mangaproperties tr")
        manga.releaseDate = properties?.get(2)?.select("td")?.last()?.text()
        manga.status = properties?.get(3)?.select("td")?.last()?.text()
        manga.author = properties?.get(4)?.select("td")?.last()?.text()
        manga.artist = properties?.get(5)?.select("td")?.last()?.text()
        manga.tags = properties?.get(7)?.select("td > a > span")?.mapNotNull { it.text() }.orEmpty().joinToString(separator = "|")

        val chapterList = ArrayList<Chapter>()
        // The header row is skipped, and the first listed chapter gets position 0. Reversing the
        // list afterwards keeps each chapter's position.
        for ((i, e) in doc.select("#listing tr:not(.table_head)").withIndex()) {
            chapterList.add(Chapter().apply {
                title = e.selectFirst("td")?.text() ?: ""
                orderPosition = i
                detailLink = "https://www.mangareader.net" + (e.selectFirst("td a")?.attr("href") ?: "null")
            })
        }
        chapterList.reverse()
        manga.chapters = chapterList
        return manga
    }

    public override fun fetchChapter(link: String): Chapter {
        val chapter = Chapter()
        chapter.chapterPages = ArrayList()

        var pageNumber = 1
        // -1 marks that the first page has not been read yet.
        var lastPage = -1
        // Requests link/1, link/2 and so on. The do-while always fetches page 1, even if the menu
        // is empty. With 3 "#pageMenu" options it fetches pages 1 to 3 and then stops.
        do {
            val doc = fetchDocument("$link/$pageNumber")
            chapter.chapterPages.add(ChapterPage().apply {
                this.pageNumber= pageNumber
                image = doc.selectFirst("#imgholder img").attr("src")
            })
            pageNumber += 1

            // The title and page count are read only from the first page.
            if (lastPage == -1) {
                chapter.title = doc.selectFirst("#mangainfo_son a").text()
                lastPage = doc.select("#pageMenu option").size
            }
        } while (pageNumber <= lastPage)
        return chapter
    }

    fun buildListUrl(): String {
        if (mode == Mode.SEARCH) {
            return "https://www.mangareader.net" + "/search/?w=$searchQuery&rd=0&status=0&order=0" +
                    "&genre=0000000000000000000000000000000000000&p=$page"
        }
        // One digit per genre, "1" when selected
        var genre = ""
        // One flag per genre, 37 in all. For example, selectedIds [0, 2] produce "101" followed by
        // 34 zeros. A duplicate id sets the same flag again, and an id outside 0..36 throws.
        var genres = BooleanArray(GENRE_LABELS.size)
        for (selected in selectedIds) {
            genres[selected] = true
        }
        for (selected in genres) {
            genre += if (selected) "1" else "0"
        }
        return "https://www.mangareader.net/search/?w=&rd=0&status=0&order=${SORT_VALUES[sortIndex]}" +
                "&genre=$genre&p=$page"
    }
}
