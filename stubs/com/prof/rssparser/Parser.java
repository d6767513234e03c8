// Replacement for the RSS-Parser library (com.prof.rssparser): fetches a feed with OkHttp off the main
// thread, decodes it with the set charset, reads its <item>s and answers on the main thread.
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Parser {

    private final Charset charset;
    private OnTaskCompleted callback;

    private Parser(Charset charset) {
        this.charset = charset;
    }

    public void onFinish(OnTaskCompleted callback) {
        this.callback = callback;
    }

    public void execute(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Channel channel;
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        if (!response.isSuccessful())
                            throw new Exception("HTTP " + response.code() + " for " + url);
                        channel = new Channel(parse(new String(response.body().bytes(), charset)));
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onTaskCompleted(channel);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only title, link, pubDate, source and an image are read from each item; the library's
     * Article also gets description, content, author, guid and categories, which this stub never
     * reads.
     */
    private static List<Article> parse(String xml) throws Exception {
        List<Article> articles = new ArrayList<>();
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        Article article = null;
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event == XmlPullParser.END_TAG && "item".equals(localName(p))) {
                articles.add(article);
                article = null;
            }
            if (event != XmlPullParser.START_TAG)
                continue;
            String name = localName(p);
            if (name.equals("item")) {
                article = new Article();
            } else if (article == null) {
                continue;
            } else if (name.equals("title")) {
                article.title = p.nextText().trim();
            } else if (name.equals("link")) {
                article.link = p.nextText().trim();
            } else if (name.equals("pubDate")) {
                article.pubDate = p.nextText().trim();
            } else if (name.equals("source")) {
                article.sourceUrl = p.getAttributeValue(null, "url");
                article.sourceName = p.nextText().trim();
            } else if (name.equals("enclosure") || name.equals("content") || name.equals("thumbnail")) {
                String type = p.getAttributeValue(null, "type");
                if (article.image == null && (type == null || type.startsWith("image")))
                    article.image = p.getAttributeValue(null, "url");
            } else if (name.equals("image") && article.image == null) {
                article.image = p.nextText().trim();
            }
        }
        return articles;
    }

    // "media:content" and "content" alike, whether or not the parser resolves namespaces
    private static String localName(XmlPullParser p) {
        String name = p.getName();
        return name.substring(name.indexOf(':') + 1);
    }

    public static class Builder {
        private Charset charset = Charset.forName("UTF-8");

        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Parser build() {
            return new Parser(charset);
        }
    }
}
