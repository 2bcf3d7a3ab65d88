/*
 * Scrapes one manga website with jsoup-style selectors and turns its pages into Manga, Chapter and
 * ChapterPage objects for the MangaSource base class. listManga and buildUrl share the inherited
 * paging state: buildUrl reads mode, page, searchQuery, sortIndex and selectedIds, and listManga
 * moves page forward or sets isReady once results run out. parseManga fills a manga's details and
 * chapter list from its detail page, and fetchChapter reads a chapter's page images from an inline
 * script. The companion arrays are parallel, so a position in a label array picks the key at that
 * same position.
 */
package com.jalvivel.mangaleaf.model.source

import android.util.Log
import com.jalvivel.mangaleaf.model.db.entities.Chapter
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage
import com.jalvivel.mangaleaf.model.db.entities.Manga

class BatoSource: MangaSource() {
    /**
     * Reads the title, description, cover and chapter links from the page, and fills the author,
     * status and tags from the labelled attribute rows.
     */
    override fun parseManga(link: String): Manga {
        val doc = fetchDocument(link)
        val manga = Manga()
        manga.title = doc.selectFirst(".item-title a")?.text()
        manga.description = doc.selectFirst(".detail-set pre")?.text()
        manga.detailLink = link

        doc.select(".attr-main > .attr-item").forEach { entry ->
            val text = entry.selectFirst("b")?.text() ?: ""
            if (text.contains("author", true)) {
                val authorText = entry.selectFirst("span")?.text()
                // "author / artist" when both are listed
                val authors = authorText?.split("/")
                // A name without "/" splits into one part, so it falls to the else branch, as does
                // a null authorText.
                if((authors?.size ?: 1) > 1) {
                    manga.author = authors?.get(0)?.trim()
                    manga.artist = authors?.get(1)?.trim()
                } else {
                    manga.author = authorText?.trim()
                }
            } else if (text.contains("status", true)) {
                manga.status = entry.selectFirst("span")?.text()
            } else if (text.contains("genres", true)) {
                val genresText = entry.text()
                // Keeps the text after the first ":", splits it on "/", trims each part and joins
                // them with "|", so "Genres: Action / Comedy" becomes "Action|Comedy". With no
                // ":", indexOf gives -1 and the whole text is used.
                manga.tags = genresText.substring(genresText.indexOf(":") + 1).split("/").map {
                    it.trim()
                }.joinToString("|")
            }
        }

        var image: String? = null
        val imgSrc = doc.select(".attr-cover img")?.attr("src")
        if (imgSrc != null) {
            image = if (imgSrc.startsWith("//")) {
                "http:$imgSrc"
            } else {
                imgSrc
            }
        }
        manga.image = image

        val chapters = ArrayList<Chapter>()
        val chapterElements = doc.select(".main .chapt")
        // With three chapters, indexes 0, 1 and 2 get orderPosition 2, 1 and 0, so the oldest
        // chapter sits at 0.
        chapterElements?.forEachIndexed { index, chapterElement ->
            val chapter = Chapter()
            chapter.title = chapterElement.text()
            // The href is site-relative, so the site origin is put in front of it.
            chapter.detailLink = "https://bato.to${chapterElement.attr("href")}"
            // chapters are listed newest first
            chapter.orderPosition = chapterElements.size - 1 - index
            chapters.add(chapter)
        }
        manga.chapters = chapters

        return manga
    }

    /**
     * Fetches the results page for the current paging state and builds title, link and cover
     * entries from it. Callers keep calling it to get further pages until isReady is set.
     */
    override fun listManga(): List<Manga> {
        val list = ArrayList<Manga>()
        val doc = fetchDocument(buildUrl())
        // With no results, ready is set and an empty list is returned without advancing page.
        if (doc.select(".browse-no-matches").isNotEmpty()) {
            isReady = true
            return list
        }
        val elements = doc.select("#series-list > div")
        for (e in elements) {
            val manga = Manga()
            val titleElement = e.selectFirst(".item-title")
            manga.title = titleElement.text()
            manga.detailLink = "https://bato.to${titleElement.attr("href")}"
            var image: String = e.select("a > img").attr("src")
            if (image.startsWith("//")) {
                image = image.substring(2)
            }
            manga.image = "http://$image"
            list.add(manga)
        }
        // the last page is reached when the last numbered pager item is the active one
        val pager = doc.selectFirst(".browse-pager").select("li")
        // The second-to-last li is taken as the last numbered item; page advances only while
        // more pages remain.
        if (!pager[pager.size - 2].hasClass("active")) {
            page++
        } else {
            isReady = true
            Log.d("MangaReader", "end reached")
        }
        return list
    }

    /**
     * Uses the selected option's text as the chapter title, then builds one ChapterPage for each
     * entry of the embedded images object.
     */
    override fun fetchChapter(link: String): Chapter {
        val doc = fetchDocument(link)
        val title = doc.selectFirst("option[selected]")
        val script = doc.selectFirst("script:containsData(images)")
        val chapter = Chapter()
        chapter.title = title.text()

        val chapterPages = ArrayList<ChapterPage>()
        // page images are embedded as a JSON object: images = {...};
        val scriptData = script.data()
        // 9 is the length of "images = ", so start points at the first character of the JSON. end
        // is the first ";" after that point.
        val start = scriptData.indexOf("images = ") + 9
        val end = scriptData.indexOf(";", start)
        val json = scriptData.substring(start, end)
        val images = com.google.gson.Gson().fromJson(json, com.google.gson.JsonObject::class.java)
        // Each key is a page number held as a string and each value is that page's image URL.
        // Pages are added in the object's entry order.
        for ((pageNum, dataElement) in images.entrySet()) {
            val chapterPage = ChapterPage()
            chapterPage.pageNumber = pageNum.toInt()
            chapterPage.image = dataElement.asString
            Log.d("MangaReader", "image location ${chapterPage.image}")
            chapterPages.add(chapterPage)
        }
        chapter.chapterPages = chapterPages
        return chapter
    }

    /**
     * Builds a search URL or a browse URL from the inherited state and puts the site origin in
     * front of the resulting path.
     */
    fun buildUrl(): String {
        // In search mode searchQuery is the query and page the page number.
        val url = if (mode == Mode.SEARCH) {
            "/search?q=${searchQuery}&a=&p=${page}"
        } else {
            var url = "/browse?&page=${page}"
            // sortIndex is a position in sortKeys, matching sortLabels.
            url += "&sort=${sortKeys[sortIndex]}"
            if (selectedIds.isNotEmpty()) {
                url += "&genres="
                var genreList = ""
                for (id in selectedIds) {
                    // Each selected id is an index into genreKeys. Every key gets a leading ",",
                    // and substring(1) drops the first one, so ids 1 and 4 give "action,comedy".
                    genreList += ",${genreKeys[id.toInt()]}"
                }
                url += genreList.substring(1)
            }
            url
        }
        Log.d("MangaReader", url)
        return "https://bato.to$url"
    }

    /**
     * A position in these labels matches the same position in sortKeys, which buildUrl reads
     * through sortIndex.
     */
    override fun getSortOptions(): Array<String> = sortLabels

    /**
     * A position in these names is the id that buildUrl looks up in genreKeys.
     */
    override fun getGenreOptions(): Array<String> = genreNames

    companion object {
        /**
         * Each label lines up by position with its key in sortKeys. The same holds for genreNames
         * and genreKeys.
         */
        private val sortLabels = arrayOf("Total views", "Yearly views", "Monthly views", "Weekly views", "Daily views")
        private val sortKeys = arrayOf("views_t", "views_y", "", "views_w", "views_d")
        private val genreNames = arrayOf("4 koma", "Action", "Adventure", "Award winning", "Comedy", "Cooking", "Demons", "Doujinshi", "Drama", "Ecchi", "Fantasy", "Gender bender", "Harem", "Historical", "Horror", "Isekai", "Magic", "Martial arts", "Mature", "Mecha", "Medical", "Military", "Music", "Mystery", "One shot", "Psychological", "Reverse harem", "Romance", "School life", "Sci fi", "Shotacon", "Slice of life", "Smut", "Sports", "Super power", "Supernatural", "Tragedy", "Uncategorized", "Vampire", "Youkai")
        private val genreKeys = arrayOf("4 koma", "action", "adventure", "award winning", "comedy", "cooking", "demons", "doujinshi", "drama", "ecchi", "fantasy", "gender bender", "harem", "historical", "horror", "isekai", "magic", "martial arts", "mature", "mecha", "medical", "military", "music", "mystery", "one shot", "psychological", "reverse harem", "romance", "school life", "sci fi", "shotacon", "slice of life", "smut", "sports", "super power", "supernatural", "tragedy", "uncategorized", "vampire", "youkai")
    }
}
