/*
 * Scrapes a manga website into the app's Manga, Chapter and ChapterPage entities, building listing
 * and search URLs from the inherited mode, page, selection and sort state. listManga and
 * buildPageUrl share the page counter and the isReady flag. Each listing call fetches one page and
 * then either advances page or marks the listing finished, and reset returns to page one.
 * fetchChapter runs the chapter page's packed script in a Duktape engine. Depending on what the
 * unpacked code contains, it reads image links either through one request per page or from an
 * embedded JSON array. All requests go through a client that adds a fixed cookie.
 */
package com.jalvivel.mangaleaf.model.source

import android.util.Log
import com.google.gson.Gson
import com.jalvivel.mangaleaf.model.db.entities.Chapter
import com.jalvivel.mangaleaf.model.db.entities.ChapterPage
import com.jalvivel.mangaleaf.model.db.entities.Manga
import com.squareup.duktape.Duktape
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.nodes.Document

class MangaHereSource : MangaSource() {

    companion object {
        /**
         * Parallel to sortSlugs: the index of a name chosen from getSortOptions selects the slug
         * at the same position in buildPageUrl, and the empty first slug leaves the sort query
         * empty.
         */
        private val sortNames = arrayOf("Popularity", "Rating", "Latest", "News", "Alphabetical")
        private val sortSlugs = arrayOf("", "rating", "latest", "news", "az")
        /**
         * Parallel to genreSlugs by position; entry 0 maps to the plain directory listing, the
         * same listing used when nothing is selected.
         */
        private val genreNames = arrayOf(
                "All", "Action", "Adventure", "Comedy", "Doujinshi", "Drama", "Ecchi",
                "Fantasy", "Gender Bender", "Harem", "Historical", "Horror",
                "Josei", "Martial Arts", "Mature", "Mecha", "Mystery", "One Shot",
                "Psychological", "Romance", "School Life", "Sci-fi", "Seinen",
                "Shoujo", "Shoujo Ai", "Shounen", "Shounen Ai", "Slice of Life",
                "Sports", "Supernatural", "Tragedy", "Yaoi", "Yuri"
        )
        private val genreSlugs = arrayOf(
                "directory", "action", "adventure", "comedy",
                "doujinshi", "drama", "ecchi", "fantasy", "gender_bender", "harem",
                "historical", "horror", "josei", "martial_arts", "mature", "mecha",
                "mystery", "one_shot", "psychological", "romance", "school_life",
                "sci-fi", "seinen", "shoujo", "shoujo_ai", "shounen", "shounen_ai",
                "slice_of_life", "sports", "supernatural", "tragedy", "yaoi", "yuri"
        )
    }

    init {
        // Replaces the inherited client so listing, detail, chapter and page requests all pass
        // through this interceptor; header() overwrites any Cookie header the request already had.
        client = OkHttpClient().newBuilder()
                // Every request carries the adult-content cookie
                .addInterceptor { chain ->
                    val newRequest = chain.request().newBuilder()
                            .header("Cookie", "isAdult=1")
                            .build()
                    Log.d("MangaReader", "request ${newRequest.headers()}")
                    chain.proceed(newRequest)
                }
                .build()
    }

    /**
     * Owns one Duktape engine for the whole call and closes it in finally even when fetching or
     * parsing throws, so parseImagePages must finish with it before this returns. If the unpacked
     * script contains neither marker, the chapter comes back with only its title filled.
     */
    override fun fetchChapter(link: String): Chapter {
        val duktape = Duktape.create()
        try {
            val chapter = Chapter()
            val doc = fetchDocument(link)
            val html = doc.html()
            chapter.title = doc.selectFirst(".readpage_top .title h1 a")?.text().orEmpty()

            // Unpack the packed script by evaluating it without its leading "eval"
            val jsStartIndex = html.indexOf("eval(function(p,a,c,k,e,d)")
            val jsEndIndex = html.indexOf("</script>", jsStartIndex)
            val js = html.substring(jsStartIndex, jsEndIndex).removePrefix("eval")
            val evaluated = duktape.evaluate(js).toString()

            // The guidkey form is checked first, so a script containing both markers goes through
            // the per-page requests.
            if (evaluated.contains("guidkey")) {
                chapter.chapterPages = parseImagePages(doc, html, link, evaluated, duktape)
            } else if (evaluated.contains("newImgs")) {
                chapter.chapterPages = parseJsonPages(evaluated)
            }
            return chapter
        } finally {
            duktape.close()
        }
    }

    /**
     * Builds one ChapterPage per page number by requesting a script for each page, so a chapter of
     * N pages costs at least N requests and N evaluations in the shared engine.
     */
    private fun parseImagePages(doc: Document, html: String, link: String, evaluated: String, duktape: Duktape): ArrayList<ChapterPage> {
        val keyStartIndex = evaluated.indexOf("'")
        val keyEndIndex = evaluated.indexOf(";")
        // The key expression runs from the first quote in the unpacked code up to, but not
        // including, its first semicolon.
        val keyResult = duktape.evaluate(evaluated.substring(keyStartIndex, keyEndIndex))
        val key: String = keyResult.toString()
        // Skips the nine letters of chapterid plus two following characters, while the end search
        // starts back at the name; for chapterid =123; the slice is 123 after trim.
        val cidIndex = html.indexOf("chapterid") + 11
        val cidEndIndex = html.indexOf(";", cidIndex - 11)
        val cid = html.substring(cidIndex, cidEndIndex).trim()
        // Reads data-page from the second-to-last pager link and takes it as the last page number;
        // with links 1 to 12 followed by a next link, that is 12.
        val totalPage = doc.selectFirst(".pager-list-left > span")
                .select("a")[doc.selectFirst(".pager-list-left > span")
                .select("a").size - 2]
                .attr("data-page").toInt()
        val suffixIndex = link.lastIndexOf("/")

        // Page requests are formed relative to the chapter link's directory, the part before its
        // last slash.
        val baseLink = link.substring(0, suffixIndex)
        val newPages = ArrayList<ChapterPage>()
        for (i in 1..totalPage) {
            var imgLink = "$baseLink/chapterfun.ashx?cid=$cid&page=$i&key=$key"
            Log.d("MangaReader", "image page link $imgLink")
            var response = ""
            // An empty answer is retried once without the key
            for (j in 1..2) {
                response = client.newCall(
                        Request.Builder().url(imgLink)
                                .header("Referer", link)
                                .header("Accept", "*/*")
                                .header("Accept-Language", "en-US,en;q=0.9")
                                .header("Connection", "keep-alive")
                                .header("Host", "www.mangahere.cc")
                                .header("User-Agent", System.getProperty("http.agent").orEmpty())
                                .header("X-Requested-With", "XMLHttpRequest")
                                .build()
                ).execute().body()!!.string()
                if (response.isNotEmpty()) {
                    break
                } else {
                    // The second try ends in &key= with an empty value; if that answer is empty
                    // too, the loop ends and the empty string is evaluated below.
                    imgLink = imgLink.removeSuffix(key)
                }
            }
            response = duktape.evaluate(response.removePrefix("eval")).toString()
            // Skips pix= and the character after it, and stops one character before the next
            // semicolon; so pix="//host/dir"; yields //host/dir.
            val imgLinkIndex = response.indexOf("pix=") + 5
            val imgLinkEndIndex = response.indexOf(";", imgLinkIndex) - 1
            val imgLinkPart1 = response.substring(imgLinkIndex, imgLinkEndIndex)
            // Skips the seven characters of pvalue= plus two more and reads up to the next double
            // quote; the two parts are joined behind http: below.
            val imgLinkIndex2 = response.indexOf("pvalue=") + 9
            val imgLinkEndIndex2 = response.indexOf("\"", imgLinkIndex2)
            val imgLinkPart2 = response.substring(imgLinkIndex2, imgLinkEndIndex2)
            val chapterPage = ChapterPage()
            chapterPage.image = "http:$imgLinkPart1$imgLinkPart2"
            chapterPage.pageNumber = i
            newPages.add(chapterPage)
        }
        return newPages
    }

    /**
     * Takes the first bracketed span of the unpacked code, from the first [ to the next ], as a
     * JSON string array. Pages are numbered from 1, and protocol-relative URLs starting with //
     * get http: in front. A null parse gives an empty list.
     */
    private fun parseJsonPages(evaluated: String): ArrayList<ChapterPage> {
        val startIndex = evaluated.indexOf("[")
        val endIndex = evaluated.indexOf("]", startIndex) + 1
        val json = evaluated.substring(startIndex, endIndex)
        val imageUrls = Gson().fromJson(json, Array<String>::class.java)
        val newPages = ArrayList<ChapterPage>()
        if (imageUrls != null) {
            imageUrls.forEachIndexed { index, url ->
                val chapterPage = ChapterPage()
                chapterPage.pageNumber = index + 1
                chapterPage.image = if (url.startsWith("//")) "http:$url" else url
                newPages.add(chapterPage)
            }
        }
        return newPages
    }

    /**
     * Fetches a single results page per call. isReady becomes true when the site reports no
     * matches or the last pager link holds void(0). Otherwise page is incremented so the next call
     * returns the following page, until reset sets it back.
     */
    override fun listManga(): MutableList<Manga> {
        val url = buildPageUrl()
        val doc = fetchDocument(url)
        val mangaList = mutableListOf<Manga>()
        if (doc.select(".browse-no-matches").isNotEmpty()) {
            isReady = true
        } else {
            when (mode) {
                Mode.DEFAULT -> {
                    // Directory and genre listings use the manga-list-1 markup and search results
                    // the manga-list-4 markup; both prefix the relative href with the site host.
                    for (mangaBox in doc.select(".manga-list-1-list li")) {
                        val manga = Manga()
                        val link = mangaBox.selectFirst("a")
                        manga.title = link.attr("title").orEmpty()
                        manga.detailLink = "http://www.mangahere.cc" + link.attr("href")
                        manga.image = mangaBox.selectFirst("img.manga-list-1-cover")?.attr("src")
                        mangaList.add(manga)
                    }
                    val nextLink = doc.select(".pager-list-left > a")?.last()?.attr("href").orEmpty()
                    if (nextLink.contains("void(0)")) {
                        isReady = true
                    } else {
                        page++
                    }
                }
                Mode.SEARCH -> {
                    for (mangaBox in doc.select(".manga-list-4-list > li")) {
                        val manga = Manga()
                        val link = mangaBox.selectFirst("a")
                        manga.title = link?.attr("title").orEmpty()
                        manga.detailLink = "http://www.mangahere.cc" + link?.attr("href").orEmpty()
                        manga.image = mangaBox.selectFirst("img.manga-list-4-cover")?.attr("src")
                        mangaList.add(manga)
                    }
                    val nextLink = doc.select(".pager-list-left > a")?.last()?.attr("href").orEmpty()
                    if (nextLink.contains("void(0)")) {
                        isReady = true
                    } else {
                        page++
                    }
                }
            }
        }
        return mangaList
    }

    /**
     * Builds the full Manga and its chapter list from one detail page; tags are the tag links'
     * titles joined with |, and artist is always left empty.
     */
    override fun parseManga(link: String): Manga {
        val doc = fetchDocument(link)
        val manga = Manga()
        manga.title = doc.selectFirst(".detail-info-right-title-font")?.text().orEmpty()
        manga.description =  doc.selectFirst(".fullcontent")?.text().orEmpty()
        manga.detailLink = link
        manga.image = doc.selectFirst("img.detail-info-cover-img")?.attr("src")
        manga.author = doc.selectFirst(".detail-info-right-say > a")?.text().orEmpty()
        manga.artist = ""
        manga.status = doc.selectFirst("span.detail-info-right-title-tip")?.text().orEmpty()
        manga.tags = doc.select(".detail-info-right-tag-list > a")
                ?.mapNotNull { it.attr("title") }
                ?.joinToString("|")
                .orEmpty()
        val chapterBoxes = doc.select("ul.detail-main-list > li")
        val chapterCount = chapterBoxes?.size ?: 0
        val chapters = ArrayList<Chapter>(chapterCount)
        chapterBoxes?.forEachIndexed { index, chapterBox ->
            val chapter = Chapter()
            chapter.title = chapterBox.selectFirst("a p.title3").text()
            chapter.detailLink = "http://www.mangahere.cc" + chapterBox.selectFirst("a").attr("href")
            // Positions count down from the top of the list: with 3 chapters the first listed gets
            // 2 and the last gets 0.
            chapter.orderPosition = chapterCount - index - 1
            chapters.add(chapter)
        }
        manga.chapters = chapters
        return manga
    }

    /**
     * Reads mode, searchQuery, page, selectedIds and sortIndex without changing them, and only the
     * first selected genre is used. For example, genre Action, page 2 and sort Rating give the
     * path /action/2.htm?rating appended to the site host.
     */
    fun buildPageUrl(): String {
        val builder = StringBuilder("/")

        if (mode == Mode.SEARCH) {
            builder.append("search?title=").append(searchQuery)
                    .append("&page=").append(page)
                    .append("&genres&nogenres&sort&name&author&artist&rating&released&stype=1&type=0&author_method=cw&artist_method=cw&rating_method=eq&released_method=eq&st=0#searchlt")
        } else {
            builder.append(if (selectedIds.isEmpty()) "directory" else genreSlugs[selectedIds.first()])
            builder.append('/').append(page).append(".htm?")
                    .append(sortSlugs[sortIndex])
        }
        Log.d("MangaReader", builder.toString())
        return "http://www.mangahere.cc$builder"
    }

    /**
     * Positions in this array are the indices buildPageUrl looks up in genreSlugs.
     */
    override fun getGenreOptions(): Array<String> = genreNames

    override fun getSortOptions(): Array<String> = sortNames

    /**
     * Run before a new listing so listManga starts again from page one, with the isReady flag from
     * the previous listing cleared.
     */
    override fun reset() {
        page = 1
        isReady = false
    }

    override fun supportsSearch(): Boolean {
        return false
    }
}
