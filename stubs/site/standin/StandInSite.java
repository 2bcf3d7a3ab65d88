// Stand-in for the four manga web sites the sources read (bato.to, www.mangahere.cc, www.mangareader.net,
// mangapark.me) and their image hosts (img.bato.to, img.mangahere.cc, img.mangareader.net, img.mangapark.me).
// It replaces those sites on this machine: a small web server (JDK only) that serves, from its own small data
// set below, each site's listing, search, genre filter, detail, chapter and image pages in the HTML shapes the
// app's sources parse. The JVM is pointed at it by -Djdk.net.hosts.file=stubs/site/hosts and
// -Djavax.net.ssl.trustStore=stubs/site/truststore.p12 (-Djavax.net.ssl.trustStorePassword=standin).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes each request by its Host header. A .png path on an img. host gets a generated image, and
 * each site host gets HTML built by its own method from the fixed data set, or a 404 page when
 * that method gives null. Unlike the sites it replaces, every site lists the same five made-up
 * manga under its own titles, with at most three chapters of at most three pages. All images,
 * dates, ranks and ids are invented here.
 */
public final class StandInSite {

    // ---- data set: five manga shapes, each site gives them its own titles ----

    static final class Shape {
        final String author, artist, status, year, blurb;
        final String[] genres;
        final int views, chapters, pages;
        final double rating;

        Shape(String author, String artist, String status, String genres, String year, int views, double rating,
              int chapters, int pages, String blurb) {
            this.author = author; this.artist = artist; this.status = status; this.genres = genres.split("\\|");
            this.year = year; this.views = views; this.rating = rating; this.chapters = chapters; this.pages = pages;
            this.blurb = blurb;
        }
    }

    static final Shape[] SHAPES = {
            new Shape("Aki Tanaka", "Ren Mori", "Ongoing", "Action|Adventure|Fantasy", "2015", 5000, 4.5, 3, 3,
                    "A courier crosses a broken kingdom with a message nobody may read."),
            new Shape("Yui Hayashi", "Kenta Ono", "Completed", "Comedy|Romance|School Life", "2018", 3000, 4.8, 2, 2,
                    "Two rivals run the school club that nobody joins."),
            new Shape("Daichi Kuroda", "Sora Ishii", "Ongoing", "Action|Drama|Mature", "2012", 8000, 3.9, 2, 3,
                    "A sworn knight pays the price of an old vow."),
            new Shape("Mika Sato", "Mika Sato", "Completed", "Fantasy|Romance", "2020", 1000, 4.1, 3, 2,
                    "A gardener and a wind spirit share one small valley."),
            new Shape("Haru Nakamura", "Emi Fujita", "Ongoing", "Horror|Mystery|Supernatural", "2016", 2000, 4.6, 2, 2,
                    "A bell rings at night in a town without a church."),
    };

    static final String BATO = "bato.to", HERE = "www.mangahere.cc", READER = "www.mangareader.net", PARK = "mangapark.me";

    static final Map<String, String[]> TITLES = Map.of(
            BATO, new String[]{"Iron Lantern", "Paper Moon Cafe", "Crimson Oath", "Willow and Wind", "The Hollow Bell"},
            HERE, new String[]{"Sky Forge", "Lunch Break Love", "Blade of Ash", "Garden of Stars", "Night Archive"},
            READER, new String[]{"Storm Rider", "Class Clown Diaries", "Red Harbor", "Frost Petal", "Whispering Well"},
            PARK, new String[]{"Dragon Courier", "Sugar Rush Club", "Ashen Crown", "Moonlit Orchard", "Silent Lighthouse"});

    static final class Manga {
        final String site, title, slug;
        final Shape s;

        Manga(String site, int n, String title) {
            this.site = site; this.title = title; this.s = SHAPES[n];
            String slug = title.toLowerCase().replaceAll("[^a-z0-9]+", site.equals(HERE) ? "_" : "-");
            this.slug = site.equals(BATO) ? String.valueOf(1001 + n) : slug;
        }

        String description() {
            return title + ": " + s.blurb;
        }

        String image(String path) {
            return "//img." + site.replace("www.", "") + path;
        }

        String cover() {
            return image("/covers/" + slug + ".png");
        }

        String page(int chapter, int page) {
            return image("/pages/" + slug + "/" + chapter + "/" + page + ".png");
        }
    }

    /**
     * Three results per listing page, far fewer than a live site shows, so an unfiltered listing
     * of five spans two pages: three, then two.
     */
    static final int PAGE_SIZE = 3;

    static List<Manga> all(String site) {
        String[] titles = TITLES.get(site);
        List<Manga> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) list.add(new Manga(site, i, titles[i]));
        return list;
    }

    static Manga find(String site, String slug) {
        return all(site).stream().filter(m -> m.slug.equals(slug)).findFirst().orElse(null);
    }

    static String norm(String genre) {
        return genre.toLowerCase().replaceAll("[ _-]+", " ").trim();
    }

    /** Title search (case-insensitive substring), genre filter (all given genres), then sort. */
    static List<Manga> query(String site, String search, List<String> genres, String sort) {
        Comparator<Manga> order;
        // Sorting draws only on the shape's views, rating and year. Any other sort key, the empty
        // one included, orders by views with the most first, and the stable sort keeps data-set
        // order for ties.
        switch (sort) {
            case "az": order = Comparator.comparing(m -> m.title); break;
            case "rating": order = Comparator.comparingDouble(m -> -m.s.rating); break;
            case "latest": case "news": case "updateOffline": case "create":
                order = Comparator.comparing((Manga m) -> m.s.year).reversed(); break;
            default: order = Comparator.comparingInt(m -> -m.s.views);
        }
        return all(site).stream()
                .filter(m -> search == null || m.title.toLowerCase().contains(search.toLowerCase().trim()))
                .filter(m -> genres.stream().allMatch(g -> Arrays.stream(m.s.genres).anyMatch(x -> norm(x).equals(norm(g)))))
                .sorted(order).collect(Collectors.toList());
    }

    static <T> List<T> slice(List<T> list, int from) {
        return from < 0 || from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    static int pages(List<?> list) {
        return Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    // ---- bato.to ----

    static String bato(String path, Map<String, String> q) {
        if (path.equals("/browse") || path.equals("/search")) {
            boolean search = path.equals("/search");
            int page = num(q.getOrDefault(search ? "p" : "page", "1"), 1);
            String genres = q.getOrDefault("genres", "");
            List<Manga> found = query(BATO, search ? q.getOrDefault("q", "") : null,
                    genres.isEmpty() || search ? List.of() : Arrays.asList(genres.split(",")), q.getOrDefault("sort", ""));
            List<Manga> shown = slice(found, (page - 1) * PAGE_SIZE);
            if (shown.isEmpty()) return html("Bato", "<div class=\"browse-no-matches\">No matches found.</div>");
            StringBuilder b = new StringBuilder("<div id=\"series-list\" class=\"row\">\n");
            for (Manga m : shown) {
                b.append("<div class=\"col item\"><a class=\"item-cover\" href=\"/series/").append(m.slug)
                        .append("\"><img src=\"").append(m.cover()).append("\"></a><div class=\"item-text\">")
                        .append("<a class=\"item-title\" href=\"/series/").append(m.slug).append("\">")
                        .append(esc(m.title)).append("</a><div class=\"item-genre\">")
                        .append(String.join(", ", m.s.genres)).append("</div></div></div>\n");
            }
            b.append("</div>\n<ul class=\"pagination browse-pager\"><li class=\"page-item\"><a href=\"#\">&laquo;</a></li>");
            for (int i = 1; i <= pages(found); i++) {
                b.append("<li class=\"page-item").append(i == page ? " active" : "").append("\"><a href=\"#\">")
                        .append(i).append("</a></li>");
            }
            return html("Bato", b.append("<li class=\"page-item\"><a href=\"#\">&raquo;</a></li></ul>").toString());
        }
        Matcher series = Pattern.compile("/series/(\\d+)").matcher(path);
        if (series.matches()) {
            Manga m = find(BATO, series.group(1));
            if (m == null) return null;
            String names = m.s.author.equals(m.s.artist) ? m.s.author : m.s.author + " / " + m.s.artist;
            StringBuilder b = new StringBuilder("<div class=\"container\">\n<h3 class=\"item-title\"><a href=\"/series/")
                    .append(m.slug).append("\">").append(esc(m.title)).append("</a></h3>\n")
                    .append("<div class=\"attr-cover\"><img src=\"").append(m.cover()).append("\"></div>\n")
                    .append("<div class=\"attr-main\">\n")
                    .append("<div class=\"attr-item\"><b class=\"text-muted\">Authors:</b> <span>").append(esc(names)).append("</span></div>\n")
                    .append("<div class=\"attr-item\"><b class=\"text-muted\">Status:</b> <span>").append(m.s.status).append("</span></div>\n")
                    .append("<div class=\"attr-item\"><b class=\"text-muted\">Genres:</b> <span>")
                    .append(String.join(" / ", m.s.genres)).append("</span></div>\n</div>\n")
                    .append("<div class=\"detail-set\"><pre>").append(esc(m.description())).append("</pre></div>\n")
                    .append("<div class=\"main\">\n");
            for (int c = m.s.chapters; c >= 1; c--) {
                b.append("<div class=\"item\"><a class=\"chapt\" href=\"/chapter/").append(m.slug).append(c)
                        .append("\"><b>Chapter ").append(c).append("</b></a></div>\n");
            }
            return html(m.title, b.append("</div>\n</div>").toString());
        }
        Matcher chapter = Pattern.compile("/chapter/(\\d{4})(\\d+)").matcher(path);
        if (chapter.matches()) {
            Manga m = find(BATO, chapter.group(1));
            int n = num(chapter.group(2), 0);
            if (m == null || n < 1 || n > m.s.chapters) return null;
            StringBuilder b = new StringBuilder("<select class=\"chapter-select\">");
            for (int c = m.s.chapters; c >= 1; c--) {
                b.append("<option value=\"/chapter/").append(m.slug).append(c).append("\"")
                        .append(c == n ? " selected" : "").append(">Chapter ").append(c).append("</option>");
            }
            b.append("</select>\n<div id=\"viewer\"></div>\n<script>var seriesId = ").append(m.slug).append(";\nconst images = {");
            for (int p = 1; p <= m.s.pages; p++) {
                b.append(p > 1 ? "," : "").append("\"").append(p).append("\":\"https:").append(m.page(n, p)).append("\"");
            }
            return html(m.title + " Chapter " + n, b.append("};\n</script>").toString());
        }
        return null;
    }

    // ---- www.mangahere.cc ----

    static final Pattern HERE_LIST = Pattern.compile("/([a-z_\\-]+)/(\\d+)\\.htm");

    static String mangahere(String path, Map<String, String> q, String rawQuery) {
        Matcher list = HERE_LIST.matcher(path);
        boolean search = path.equals("/search");
        if (search || list.matches()) {
            int page = search ? num(q.getOrDefault("page", "1"), 1) : num(list.group(2), 1);
            String genre = search ? "directory" : list.group(1);
            List<Manga> found = query(HERE, search ? q.getOrDefault("title", "") : null,
                    genre.equals("directory") ? List.of() : List.of(genre), search ? "" : rawQuery == null ? "" : rawQuery);
            List<Manga> shown = slice(found, (page - 1) * PAGE_SIZE);
            if (shown.isEmpty()) return html("MangaHere", "<div class=\"browse-no-matches\">No matches.</div>");
            String kind = search ? "4" : "1";
            StringBuilder b = new StringBuilder("<ul class=\"manga-list-" + kind + "-list line\">\n");
            for (Manga m : shown) {
                String href = "/manga/" + m.slug + "/";
                b.append("<li><a href=\"").append(href).append("\" title=\"").append(esc(m.title))
                        .append("\"><img class=\"manga-list-").append(kind).append("-cover\" src=\"http:").append(m.cover())
                        .append("\"></a><p class=\"manga-list-").append(kind).append("-item-title\"><a href=\"").append(href)
                        .append("\" title=\"").append(esc(m.title)).append("\">").append(esc(m.title)).append("</a></p></li>\n");
            }
            // the pager links to the previous and the next page; at either end its link goes nowhere
            IntFunction<String> link = n -> n < 1 || n > pages(found) ? "javascript:void(0)"
                    : search ? "/search?title=" + q.getOrDefault("title", "") + "&page=" + n
                    : "/" + genre + "/" + n + ".htm?" + (rawQuery == null ? "" : rawQuery);
            String prev = link.apply(page - 1), next = link.apply(page + 1);
            b.append("</ul>\n<div class=\"pager-list\"><div class=\"pager-list-left\"><a href=\"").append(esc(prev))
                    .append("\">&lt;</a><span>");
            for (int i = 1; i <= pages(found); i++) {
                b.append("<a").append(i == page ? " class=\"active\"" : "").append(" href=\"#\">").append(i).append("</a>");
            }
            return html("MangaHere", b.append("</span><a href=\"").append(esc(next)).append("\">&gt;</a></div></div>").toString());
        }
        Matcher detail = Pattern.compile("/manga/([a-z0-9_]+)/?").matcher(path);
        if (detail.matches()) {
            Manga m = find(HERE, detail.group(1));
            if (m == null) return null;
            StringBuilder b = new StringBuilder("<div class=\"detail-info\">\n<div class=\"detail-info-cover\"><img class=\"detail-info-cover-img\" src=\"http:")
                    .append(m.cover()).append("\"></div>\n<div class=\"detail-info-right\">\n")
                    .append("<p class=\"detail-info-right-title\"><span class=\"detail-info-right-title-font\">").append(esc(m.title))
                    .append("</span> <span class=\"detail-info-right-title-tip\">").append(m.s.status).append("</span></p>\n")
                    .append("<p class=\"detail-info-right-tag-list\">");
            for (String g : m.s.genres) {
                b.append("<a href=\"/").append(norm(g).replace(' ', '_')).append("/\" title=\"").append(g).append("\">")
                        .append(g).append("</a>");
            }
            b.append("</p>\n<p class=\"detail-info-right-say\">Author: <a href=\"/search/author/").append(esc(m.s.author))
                    .append("/\" title=\"").append(esc(m.s.author)).append("\">").append(esc(m.s.author)).append("</a></p>\n")
                    .append("<p class=\"fullcontent\">").append(esc(m.description())).append("</p>\n</div>\n</div>\n")
                    .append("<ul class=\"detail-main-list\">\n");
            // Chapter dates are made up from the chapter number; no listing carries a real upload
            // time.
            for (int c = m.s.chapters; c >= 1; c--) {
                b.append("<li><a href=\"/manga/").append(m.slug).append(String.format("/c%03d/1.html", c))
                        .append("\" title=\"").append(esc(m.title)).append(" Chapter ").append(c)
                        .append("\"><div class=\"detail-main-list-main\"><p class=\"title3\">Chapter ").append(c)
                        .append("</p><p class=\"title2\">Jan 0").append(c).append(",2020</p></div></a></li>\n");
            }
            return html(m.title, b.append("</ul>").toString());
        }
        Matcher chapter = Pattern.compile("/manga/([a-z0-9_]+)/c(\\d+)/(\\d+)\\.html").matcher(path);
        if (chapter.matches()) {
            Manga m = find(HERE, chapter.group(1));
            int n = num(chapter.group(2), 0);
            if (m == null || n < 1 || n > m.s.chapters) return null;
            // Chapter ids are invented as 2000 plus ten per shape index plus the chapter, so shape
            // 1, chapter 2 gives 2012. comicid is likewise 1001 plus the shape index.
            int cid = 2000 + 10 * Arrays.asList(SHAPES).indexOf(m.s) + n;
            StringBuilder script = new StringBuilder("var newImgs=[");
            for (int p = 1; p <= m.s.pages; p++) {
                script.append(p > 1 ? "," : "").append("\"").append(m.page(n, p)).append("\"");
            }
            script.append("];var newImginfos=[];var imagepage=1;");
            // manga of more than two chapters give no image list but a key, and each page's image is asked for
            // through chapterfun.ashx, as the pager counts them
            StringBuilder pager = new StringBuilder("<div class=\"pager-list\"><div class=\"pager-list-left\"><span>");
            for (int p = 1; p <= m.s.pages; p++) {
                pager.append("<a href=\"#\" data-page=\"").append(p).append("\">").append(p).append("</a>");
            }
            pager.append("<a href=\"#\" data-page=\"2\">&gt;</a></span></div></div>\n");
            boolean keyed = m.s.chapters > 2;
            String body = "<div class=\"readpage_top\"><div class=\"title\"><h1><a href=\"/manga/" + m.slug + "/c"
                    + String.format("%03d", n) + "/1.html\">Chapter " + n + "</a></h1><h2><a href=\"/manga/" + m.slug
                    + "/\">" + esc(m.title) + "</a></h2></div></div>\n<div id=\"viewer\"></div>\n" + (keyed ? pager : "")
                    + "<script type=\"text/javascript\">var comicid = " + (1001 + Arrays.asList(SHAPES).indexOf(m.s))
                    + ";var chapterid =" + cid + ";var imagecount=" + m.s.pages + ";</script>\n"
                    + "<script type=\"text/javascript\">\n"
                    + pack(keyed ? "var guidkey='" + hereKey(cid, 1) + "';var imagepage=1;" : script.toString()) + "\n</script>";
            return html(m.title + " Chapter " + n, body);
        }
        // one page's image of a keyed chapter: an empty answer to a key that is not this page's, as the key
        // the chapter gives holds for its first page only; no key at all is taken
        Matcher fun = Pattern.compile("/manga/([a-z0-9_]+)/c(\\d+)/chapterfun\\.ashx").matcher(path);
        if (fun.matches()) {
            Manga m = find(HERE, fun.group(1));
            int n = num(fun.group(2), 0), p = num(q.getOrDefault("page", ""), 0), cid = num(q.getOrDefault("cid", ""), 0);
            String key = q.getOrDefault("key", "");
            if (m == null || n < 1 || n > m.s.chapters || p < 1 || p > m.s.pages) return null;
            // A wrong key gets an empty answer with status 200, not an error page, because the
            // empty string is not null to handle.
            if (!key.isEmpty() && !key.equals(hereKey(cid, p))) return "";
            String page = m.page(n, p);
            int cut = page.lastIndexOf('/');
            return pack("var pix=\"" + page.substring(0, cut) + "\";var pvalue=[\"" + page.substring(cut) + "\"];");
        }
        return null;
    }

    /**
     * Keys are invented here as the hex String.hashCode of "cid:page", so the same chapter and
     * page always give the same key.
     */
    static String hereKey(int cid, int page) {
        return Integer.toHexString((cid + ":" + page).hashCode());
    }

    /**
     * The common p,a,c,k,e,d packer: every word of the script is replaced by its base-62 index in a
     * dictionary, and the standard unpacker function maps the indexes back when evaluated.
     */
    static String pack(String script) {
        Map<String, Integer> index = new LinkedHashMap<>();
        StringBuilder p = new StringBuilder();
        Matcher w = Pattern.compile("\\w+").matcher(script);
        int last = 0;
        while (w.find()) {
            Integer i = index.computeIfAbsent(w.group(), k -> index.size());
            p.append(script, last, w.start()).append(base62(i));
            last = w.end();
        }
        p.append(script.substring(last));
        String payload = p.toString().replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
        return "eval(function(p,a,c,k,e,d){e=function(c){return(c<a?'':e(parseInt(c/a)))+((c=c%a)>35?"
                + "String.fromCharCode(c+29):c.toString(36))};if(!''.replace(/^/,String)){while(c--){d[e(c)]=k[c]||e(c)}"
                + "k=[function(e){return d[e]}];e=function(){return'\\\\w+'};c=1};while(c--){if(k[c]){p=p.replace("
                + "new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c])}}return p}('" + payload + "',62," + index.size() + ",'"
                + String.join("|", index.keySet()) + "'.split('|'),0,{}))";
    }

    static String base62(int c) {
        int r = c % 62;
        return (c < 62 ? "" : base62(c / 62)) + (r > 35 ? String.valueOf((char) (r + 29)) : Integer.toString(r, 36));
    }

    // ---- www.mangareader.net ----

    static final String[] READER_GENRES = {"Action", "Adventure", "Comedy", "Demons", "Drama",
            "Ecchi", "Fantasy", "Gender Bender", "Harem", "Historical", "Horror", "Josei",
            "Magic", "Martial Arts", "Mature", "Mecha", "Military", "Mystery", "One Shot",
            "Psychological", "Romance", "School Life", "Sci-Fi", "Seinen", "Shoujo",
            "Shoujoai", "Shounen", "Shounenai", "Slice of Life", "Smut", "Sports",
            "Super Power", "Supernatural", "Tragedy", "Vampire", "Yaoi", "Yuri"};

    static String mangareader(String path, Map<String, String> q) {
        if (path.equals("/search/") || path.equals("/search")) {
            List<String> genres = new ArrayList<>();
            String digits = q.getOrDefault("genre", "");
            for (int i = 0; i < digits.length() && i < READER_GENRES.length; i++) {
                if (digits.charAt(i) == '1') genres.add(READER_GENRES[i]);
            }
            String w = q.getOrDefault("w", "");
            List<Manga> found = query(READER, w.isEmpty() ? null : w, genres, q.getOrDefault("order", "0").equals("1") ? "az" : "");
            StringBuilder b = new StringBuilder("<div id=\"mangaresults\">\n");
            for (Manga m : slice(found, num(q.getOrDefault("p", "0"), 0))) {
                b.append("<div class=\"mangaresultitem\"><div class=\"mangaresultinner\"><div class=\"imgsearchresults\" ")
                        .append("style=\"background-image:url('https:").append(m.cover()).append("')\"></div>")
                        .append("<div class=\"result_info c4\"><div class=\"manga_name\"><div><h3><a href=\"/").append(m.slug)
                        .append("\">").append(esc(m.title)).append("</a></h3></div></div><div class=\"manga_genre\">")
                        .append(String.join(", ", m.s.genres)).append("</div></div></div></div>\n");
            }
            return html("MangaReader", b.append("</div>").toString());
        }
        String[] parts = path.substring(1).split("/");
        Manga m = find(READER, parts[0]);
        if (m == null || parts.length > 3) return null;
        if (parts.length == 1) {
            String[][] rows = {{"Name:", "<h2 class=\"aname\">" + esc(m.title) + "</h2>"}, {"Alternate Name:", ""},
                    {"Year of Release:", m.s.year}, {"Status:", m.s.status}, {"Author:", esc(m.s.author)},
                    {"Artist:", esc(m.s.artist)}, {"Reading Direction:", "Right to Left"},
                    {"Genre:", Arrays.stream(m.s.genres).map(g -> "<a href=\"/popular/" + norm(g).replace(' ', '-')
                            + "\"><span class=\"genretags\">" + g + "</span></a>").collect(Collectors.joining())}};
            StringBuilder b = new StringBuilder("<div id=\"mangaimg\"><img src=\"https:").append(m.cover())
                    .append("\" alt=\"").append(esc(m.title)).append("\"></div>\n<div id=\"mangaproperties\"><table>\n");
            for (String[] row : rows) {
                b.append("<tr><td class=\"propertytitle\">").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>\n");
            }
            b.append("</table></div>\n<div id=\"readmangasum\"><h2>Read ").append(esc(m.title)).append(" Manga Online</h2><p>")
                    .append(esc(m.description())).append("</p></div>\n<div id=\"chapterlist\"><table id=\"listing\">\n")
                    .append("<tr class=\"table_head\"><th class=\"leftgap\">Chapter Name</th><th>Date Added</th></tr>\n");
            for (int c = 1; c <= m.s.chapters; c++) {
                b.append("<tr><td><div class=\"chico_manga\"></div><a href=\"/").append(m.slug).append("/").append(c)
                        .append("\">Chapter ").append(c).append("</a></td><td>01/0").append(c).append("/2020</td></tr>\n");
            }
            return html(m.title, b.append("</table></div>").toString());
        }
        int n = num(parts[1], 0), page = parts.length == 3 ? num(parts[2], 0) : 1;
        if (n < 1 || n > m.s.chapters || page < 1 || page > m.s.pages) return null;
        StringBuilder b = new StringBuilder("<div id=\"mangainfo\"><div id=\"mangainfo_mas\"><h1>").append(esc(m.title))
                .append(" ").append(n).append(" - Page ").append(page).append("</h1></div><div id=\"mangainfo_son\"><h2><a href=\"/")
                .append(m.slug).append("/").append(n).append("\">Chapter ").append(n).append("</a></h2></div></div>\n")
                .append("<select id=\"pageMenu\" name=\"pageMenu\">");
        for (int p = 1; p <= m.s.pages; p++) {
            b.append("<option value=\"/").append(m.slug).append("/").append(n).append(p > 1 ? "/" + p : "").append("\"")
                    .append(p == page ? " selected=\"selected\"" : "").append(">").append(p).append("</option>");
        }
        b.append("</select>\n<div id=\"imgholder\"><a href=\"/").append(m.slug).append("/").append(n).append("/").append(page + 1)
                .append("\"><img id=\"img\" width=\"60\" height=\"90\" src=\"https:").append(m.page(n, page))
                .append("\" alt=\"").append(esc(m.title)).append(" ").append(n).append(" - Page ").append(page).append("\"></a></div>");
        return html(m.title + " " + n, b.toString());
    }

    // ---- mangapark.me ----

    static String mangapark(String path, Map<String, String> q, String rawQuery) {
        Matcher list = Pattern.compile("/genre(?:/([a-z0-9\\-]+))?/(\\d+)").matcher(path);
        boolean search = path.equals("/search");
        if (search || list.matches()) {
            int page = search ? num(q.getOrDefault("page", "1"), 1) : num(list.group(2), 1);
            List<Manga> found = search ? query(PARK, q.getOrDefault("q", ""), List.of(), "")
                    : query(PARK, null, list.group(1) == null ? List.of() : List.of(list.group(1)), rawQuery == null ? "" : rawQuery);
            List<Manga> shown = slice(found, (page - 1) * PAGE_SIZE);
            String head = search ? "h2" : "h3";
            StringBuilder b = new StringBuilder("<div class=\"").append(search ? "manga-list" : "ls1").append("\">\n");
            for (Manga m : shown) {
                b.append("<div class=\"item\"><a class=\"cover\" href=\"/manga/").append(m.slug).append("\"><img src=\"")
                        .append(m.cover()).append("\"></a><").append(head).append("><a href=\"/manga/").append(m.slug)
                        .append("\">").append(esc(m.title)).append("</a></").append(head).append("></div>\n");
            }
            b.append("</div>\n");
            if (shown.isEmpty()) b.append("<div class=\"no-match\">No match.</div>");
            return html("MangaPark", b.toString());
        }
        String[] parts = path.split("/");
        if (parts.length < 3 || !parts[1].equals("manga")) return null;
        Manga m = find(PARK, parts[2]);
        if (m == null) return null;
        if (parts.length == 3) {
            // Rank is always 1st and Alternative always empty: fixed values, not live statistics.
            String[][] rows = {{"Rating", String.valueOf(m.s.rating)}, {"Rank", "1st"},
                    {"Popularity", m.s.views + " views"}, {"Alternative", ""},
                    {"Author(s)", "<a href=\"/search?autart=" + esc(m.s.author) + "\">" + esc(m.s.author) + "</a>"},
                    {"Artist(s)", "<a href=\"/search?autart=" + esc(m.s.artist) + "\">" + esc(m.s.artist) + "</a>"},
                    {"Genre(s)", Arrays.stream(m.s.genres).map(g -> "<a href=\"/genre/" + norm(g).replace(' ', '-') + "\">"
                            + g + "</a>").collect(Collectors.joining(", "))},
                    {"Type", "Manga - Read from right to left."}, {"Release", m.s.year}, {"Status", m.s.status}};
            StringBuilder b = new StringBuilder("<h2 class=\"pb-1 mb-2 hd\"><a href=\"/manga/").append(m.slug).append("\">")
                    .append(esc(m.title)).append("</a> Manga</h2>\n<div class=\"cover\"><img src=\"").append(m.cover())
                    .append("\"></div>\n<table class=\"attr\">\n");
            for (String[] row : rows) {
                b.append("<tr><th>").append(row[0]).append("</th><td>").append(row[1]).append("</td></tr>\n");
            }
            b.append("</table>\n<p class=\"summary\">").append(esc(m.description())).append("</p>\n")
                    .append("<div id=\"list\"><div id=\"stream_1\" class=\"stream\"><div class=\"volume\"><h4>Volume 1</h4><ul class=\"chapter\">\n");
            for (int c = m.s.chapters; c >= 1; c--) {
                b.append("<li><span><a href=\"/manga/").append(m.slug).append("/s1/c").append(c).append("/1\">Chapter ")
                        .append(c).append("</a></span></li>\n");
            }
            return html(m.title, b.append("</ul></div></div></div>").toString());
        }
        if (parts.length > 6 || !parts[3].equals("s1") || !parts[4].startsWith("c")) return null;
        int n = num(parts[4].substring(1), 0);
        if (n < 1 || n > m.s.chapters) return null;
        StringBuilder b = new StringBuilder("<div class=\"loc\"><a href=\"/manga/").append(m.slug).append("\">")
                .append(esc(m.title)).append("</a> / <a href=\"/manga/").append(m.slug).append("/s1/c").append(n)
                .append("\">Chapter ").append(n).append("</a></div>\n<div id=\"viewer\"></div>\n<script>\nvar _manga_id = ")
                .append(Arrays.asList(SHAPES).indexOf(m.s) + 1).append(";\nvar _load_pages = [");
        for (int p = 1; p <= m.s.pages; p++) {
            b.append(p > 1 ? "," : "").append("{\"n\":").append(p).append(",\"w\":60,\"h\":90,\"u\":\"")
                    .append(m.page(n, p)).append("\"}");
        }
        return html(m.title + " Chapter " + n, b.append("];\n</script>").toString());
    }

    // ---- images: a plain PNG whose colour follows its path ----

    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    /**
     * Every image is a 60 by 90 PNG of one colour with a dark border, not page art. The colour
     * comes from a hash of host and path, so the same url always gets the same picture, and the
     * bytes are kept for the whole run.
     */
    static byte[] image(String key) {
        return IMAGES.computeIfAbsent(key, k -> {
            BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = k.hashCode() * 0x9E3779B1;
            g.setColor(Color.getHSBColor((h >>> 8) / (float) (1 << 24), 0.55f, 0.9f));
            g.fillRect(0, 0, 60, 90);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(0, 0, 59, 89);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- server ----

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> q = new HashMap<>();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    q.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] body;
            String type = "text/html; charset=utf-8";
            String page = null;
            // Any .png path on an img. host gets an image, even for covers or pages the data set
            // lacks, so image requests never give 404 here.
            if (path.endsWith(".png") && host.startsWith("img.")) {
                body = image(host + path);
                type = "image/png";
            } else {
                switch (host) {
                    case BATO: page = bato(path, q); break;
                    case HERE: page = mangahere(path, q, rawQuery); break;
                    case READER: page = mangareader(path, q); break;
                    case PARK: page = mangapark(path, q, rawQuery); break;
                    default:
                }
                body = (page != null ? page : html("Not found", "<h1>404 Not Found</h1>")).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // Only an HTML route that gave null answers 404; empty search results still answer 200
            // with a no-match page.
            ex.sendResponseHeaders(page == null && type.startsWith("text") ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    static SSLContext ssl() throws Exception {
        // The key store is read from stubs/site when that file exists, else from the working
        // directory, so start must run from the project root or from that folder.
        String path = new File("stubs/site/standin.p12").isFile() ? "stubs/site/standin.p12" : "standin.p12";
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Starts the site on 127.0.0.1 ports 80 (http) and 443 (https) on daemon threads. Does nothing when it is
     * already running in this JVM (the flag is a system property, so it holds across class loaders) or when the
     * ports are already taken by another running stand-in.
     */
    public static synchronized void start() {
        if (System.getProperty("standin.started") != null) return;
        System.setProperty("java.awt.headless", "true");
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                // Both servers bind on loopback only. A BindException is taken to mean another
                // copy already serves there, and start then still sets its flag.
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", StandInSite::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "standin-site");
                        t.setDaemon(true);
                        return t;
                    }));
                    // started from this daemon thread, so the server's dispatcher thread is a daemon too
                    server.start();
                }
            } catch (BindException e) {
                System.err.println("standin: ports 80/443 already in use, assuming the stand-in site runs there");
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            // Joining makes start return only after both servers are bound or binding has failed,
            // so requests sent right after it find them listening.
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in site did not start", failure[0]);
        System.setProperty("standin.started", "true");
    }
}
