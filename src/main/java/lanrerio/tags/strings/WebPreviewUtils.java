/*
 * Makes a preview image file for a web page URL. Instagram post URLs are rewritten to a direct
 * large-image URL. Other pages are fetched with Jsoup, and the image comes from a site-specific
 * img element for kinopoisk and habr pages, or else from OpenGraph metadata. The image is saved as
 * name plus an extension taken from its image content type, and any failure creates a name.na
 * marker through FileOps instead. isAllowedUrl is a separate check that rejects stackoverflow
 * pages and eBay pages that are not item pages.
 */
package lanrerio.tags.strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import lanrerio.paths.FileOps;
import lanrerio.util.Utils;

public class WebPreviewUtils {
    /**
     * Matches an eBay host with a top-level domain of two or more letters; isAllowedUrl uses it
     * only to decide when the stricter item pattern applies.
     */
    private static Pattern ebayPattern = Pattern.compile("^(https?://)?(www\\.)?ebay\\.[a-z]{2,}.+");
    private static Pattern ebayItemPattern = Pattern.compile("^https?://www\\.ebay\\..+/itm/.*");
    private static Pattern stackOverflowPattern = Pattern.compile("^(https?://)?(www\\.)?stackoverflow\\.com.*");
    private static Pattern kinopoiskPattern = Pattern.compile("^(https?://)?(www\\.)?kinopoisk\\.ru.*");
    private static Pattern instagramPattern = Pattern.compile("^https://www\\.instagram\\.com/p/(.*)/.*");
    private static Pattern habrPattern = Pattern.compile("^(https?://)?(www\\.)?(habr\\.com|habrahabr\\.ru|geektimes\\.ru).*");

    /**
     * matches() needs the whole URL to fit. eBay URLs pass only when they are item pages,
     * stackoverflow URLs never pass, and every other URL passes.
     */
    public static boolean isAllowedUrl(String url) {
        if (ebayPattern.matcher(url).matches()) {
            return ebayItemPattern.matcher(url).matches();
        } else if (stackOverflowPattern.matcher(url).matches()) {
            return false;
        } else {
            return true;
        }
    }

    /*
    Make image preview of given url page;
    image file name consists of path, name and extension
     */
    public static void createPreviewFile(String url, Path path, String name) {
        System.out.println("WebPreviewUtils.createPreviewFile() url = " + url + ", name = " + name);
        try {
            // Instagram posts skip the page fetch and download the rewritten media URL directly.
            String imageUrl = buildInstagramImageUrl(url);
            if (imageUrl != null) {
                downloadImage(imageUrl, path, name);
            } else {
                // ignoreHttpErrors stops Jsoup from throwing on error statuses, so the status is
                // checked explicitly, and any code other than 200 becomes an exception.
                Connection.Response response = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)")
                        .ignoreHttpErrors(true)
                        .execute();
                int statusCode = response.statusCode();
                if (statusCode != 200) {
                    throw new RuntimeException("Bad status code: " + statusCode);
                }

                Document document = response.parse();
                imageUrl = findImageUrl(url, document);
                if (imageUrl == null) {
                    throw new RuntimeException("Can't find image in document");
                }

                downloadImage(imageUrl, path, name);
            }
        } catch (Exception ex) {
            // Every failure, whether from the network, parsing, a missing image or an unsupported
            // content type, is turned into the .na marker file instead of propagating.
            createNaFile(path, name);
        }
    }

    /*
    Make image N/A file
     */
    private static void createNaFile(Path path, String name) {
        System.out.println("WebPreviewUtils.createNAFile() name = " + name + ", NA");
        try {
            // The marker gives the name a file even when no image exists. A failure here is
            // rethrown unchecked, and because this runs inside createPreviewFile's catch block, it
            // reaches that method's caller.
            FileOps.create(path.resolve(name + ".na"));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /*
    Makes large size image URL
     */
    private static String buildInstagramImageUrl(String url) {
        String id = extractInstagramId(url);
        if (id != null) {
            return "https://www.instagram.com/p/" + id + "/media/?size=l";
        }

        return null;
    }

    /*
    Extracts id from Instagram post URL
     */
    private static String extractInstagramId(String url) {
        Matcher matcher = instagramPattern.matcher(url);
        // find() with the ^-anchored pattern still requires the URL to begin with the Instagram
        // post prefix.
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }

    /*
    Gets image URL from document, using site specific <img> tags first
     */
    private static String findImageUrl(String url, Document document) {
        // Site-specific lookups run first, and when they find nothing usable, control falls
        // through to the OpenGraph lookup.
        if (kinopoiskPattern.matcher(url).matches()) {
            Element element = document.select("img[class*=film-poster]").first();
            if (element != null) {
                String src = pickImageSrc(element);
                if (!src.isEmpty()) {
                    return "https:" + src;
                }
            }
        } else if (habrPattern.matcher(url).matches()) {
            Element element = document.select("div[id=post-content-body] img").first();
            if (element != null) {
                // Habr images carry their URL in data-src, which is returned as it is, without
                // being resolved against the page.
                String dataSrc = element.attr("data-src");
                if (!dataSrc.isEmpty()) {
                    return dataSrc;
                }
            }
        }

        return findOgImage(document);
    }

    /**
     * Prefers the widest srcset candidate and falls back to the src attribute. Jsoup's attr
     * returns an empty string for a missing attribute, so an empty result means the element has no
     * image.
     */
    private static String pickImageSrc(Element element) {
        String srcset = element.attr("srcset");
        if (!srcset.isEmpty()) {
            List<String> srcsets = Arrays.stream(srcset.split(","))
                    .map(s -> s.strip())
                    .collect(Collectors.toCollection(ArrayList::new));

            if (!srcsets.isEmpty()) {
                return getSrcsetUrl(pickLargestSrcset(srcsets));
            }
        }

        return element.attr("src");
    }

    /**
     * Picks the entry with the largest width descriptor, so "a.jpg 320w, b.jpg 640w" gives "b.jpg
     * 640w". Entries whose width cannot be parsed count as -1 and lose to any real width.
     */
    private static String pickLargestSrcset(List<String> srcsets) {
        if (srcsets.size() == 1) {
            return srcsets.get(0);
        }

        return Collections.max(srcsets, (a, b) ->
                parseDescriptorWidth(getSrcsetDescriptor(a))
                        - parseDescriptorWidth(getSrcsetDescriptor(b)));
    }

    /**
     * Returns the text after the first space, so "b.jpg 640w" gives "640w"; returns null when
     * there is no space.
     */
    private static String getSrcsetDescriptor(String srcset) {
        int index = srcset.indexOf(" ");
        if (index != -1) {
            return srcset.substring(index + 1).strip();
        } else {
            return null;
        }
    }

    /**
     * Drops the last character, the unit letter, and parses the rest: "640w" gives 640 and "2x"
     * gives 2. Text that cannot be parsed gives -1.
     */
    private static int parseDescriptorWidth(String descriptor) {
        if (descriptor != null) {
            try {
                return Integer.parseInt(descriptor.substring(0, descriptor.length() - 1));
            } catch (NumberFormatException ignored) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the URL before the first space, or the whole entry when it has no descriptor.
     */
    private static String getSrcsetUrl(String srcset) {
        int index = srcset.indexOf(" ");
        if (index != -1) {
            return srcset.substring(0, index);
        } else {
            return srcset;
        }
    }

    /*
    Gets image URL from document's OpenGraph metadata
     */
    private static String findOgImage(Document document) {
        // og:image wins over og:image:secure. The abs: prefix makes Jsoup resolve a relative
        // content value against the document's base URL.
        Element element = document.select("meta[property=og:image]").first();
        if (element != null) {
            return element.attr("abs:content");
        }

        element = document.select("meta[property=og:image:secure]").first();
        if (element != null) {
            return element.attr("abs:content");
        }

        return null;
    }

    private static void downloadImage(String url, Path path, String name) throws IOException {
        System.out.println("loadImage() image url: " + url);

        // The request is sent when getContentType needs the headers, and the same connection then
        // supplies the body stream.
        URL imageUrl = new URL(url);
        URLConnection connection = imageUrl.openConnection();

        String contentType = connection.getContentType();
        // For example, image/jpeg gives subtype jpeg and extension jpg, while text/html gives a
        // null subtype, so the else branch throws.
        String subType = contentType != null ? getImageSubtype(contentType) : null;
        String extension = subType != null ? toImageExtension(subType) : null;
        if (extension != null) {
            Path filePath = path.resolve(name + "." + extension);
            try (InputStream stream = connection.getInputStream()) {
                // Files.copy without options throws when the target file already exists, and
                // createPreviewFile turns that into a .na file.
                Files.copy(stream, filePath);
            }

            System.out.println("WebPreviewUtils.loadImage() nome = " + name + ", OK");
        } else {
            System.out.println("content type = " + contentType);
            // The body stream is never opened on this path, so an HTTP connection is closed
            // explicitly.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            throw new RuntimeException("Unsupported content type: " + contentType);
        }
    }

    private static String getImageSubtype(String mimeType) {
        // Lowercasing first lets a header such as IMAGE/PNG match the image/ prefix.
        mimeType = mimeType.toLowerCase();
        String typeImage = "image/";
        return mimeType.startsWith(typeImage) ? mimeType.substring(typeImage.length()) : null;
    }

    private static String toImageExtension(String subType) {
        if (Utils.containsIgnoreCase(subType, new String[]{"jpg", "jpeg", "png", "gif"})) {
            // A jpeg subtype is written as jpg; any other accepted subtype becomes the extension
            // unchanged.
            return subType.equals("jpeg") ? "jpg" : subType;
        } else {
            return null;
        }
    }
}
