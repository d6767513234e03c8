/*
 * Shows a news feed as a list. The stored source is split into a display name and a feed URL, and
 * an RSS parser fetches that URL. The parser's callback appends articles to a list that the inner
 * adapter shares by reference. Because the callback only fills the list, a polling runnable
 * rechecks it every two seconds: once it holds articles, the runnable refreshes the adapter and
 * shows the source credit, and if the fetch failed it hides the spinner. Tapping the layout, the
 * settings icon or the credit opens a dialog of sources read live from the Firebase "News" node,
 * sorted by country, where picking one stores it and calls ApplyChanges.LOAD_NEWS_FRAG.
 */
package zennotec.launcher.oslauncher.mywidgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.oslauncher.ApplyChanges;
import zennotec.launcher.oslauncher.Constants;
import zennotec.launcher.oslauncher.News;
import zennotec.launcher.oslauncher.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public  class FeederBigMinimal extends Fragment {
    /**
     * Static request flag. When it is set, the next onResume of any instance clears it and opens
     * the source dialog, so one request opens one dialog.
     */
    public static boolean SHOW_NEWS_DIALOG=false;

    Context context;
    RecyclerView recyclerView;
    FeedAdapter feedAdapter;

    /**
     * Filled by the parser callback and read by the adapter, which holds this same list object. It
     * is cleared only when a view is created.
     */
    List<Article> myArticles = new ArrayList<>();
    /**
     * Set by the parser's error callback and read by the polling runnable. Volatile makes a write
     * from any thread visible to that runnable.
     */
    volatile boolean feedFailed = false;

    ProgressBar pr_bar;

    ImageView  next_arrow,previous_arrow;

    Typeface typeface;


    /**
     * Display name and feed URL of the current source, split from the stored setting in
     * onCreateView.
     */
    String contentFrom="";
    String newsUrl="";
    /**
     * Screen width and height as they would be in portrait (see onAttach). They are used for every
     * percentage-based size in the rows and the dialog.
     */
    int w,h;

    ArrayList<News> newsList =  new ArrayList<>();


    TextView disclaim_text;
    ImageView settings_icon;

    ShapeableImageView back_blurr;

    /**
     * Static, so it points at the layout of whichever instance created its view most recently, and
     * other classes can reach it.
     */
    public static RelativeLayout main_lay;


    /**
     * Each broadcast starts one more two-second polling chain. Any chain still running keeps going
     * alongside it.
     */
    private BroadcastReceiver reload_page = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNews();

        }
    };

    public FeederBigMinimal() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        // The flag is cleared before the dialog is shown, so a later resume does not open it
        // again. With no context the request is dropped, because the flag is already cleared.
        if(SHOW_NEWS_DIALOG)
        {
            SHOW_NEWS_DIALOG = false;
            if(context!=null)
                showNewsSourceDialog();
        }
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // In landscape the display width and height are swapped back, so w and h keep their
        // portrait values and every percentage size stays the same after rotation. Example: a
        // 2340x1080 landscape display gives w=1080 and h=2340.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.w = getResources().getDisplayMetrics().heightPixels;
            this.h = getResources().getDisplayMetrics().widthPixels;
        }else{
            this.w = getResources().getDisplayMetrics().widthPixels;
            this.h = getResources().getDisplayMetrics().heightPixels;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_reader_big, container, false);
        // Source is stored as "name---url"
        String [] sources= Constants.getNewsSource(context).split("---");
        // Index 0 is the display name and index 1 the feed URL. The stored value needs the
        // separator for index 1 to exist.
        contentFrom=sources[0];
        newsUrl=sources[1];
        typeface= Constants.getTypeface(context);

        pr_bar=(ProgressBar)view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        back_blurr=(ShapeableImageView) view.findViewById(R.id.back_blurr);
        pr_bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#fbfbfb"), PorterDuff.Mode.MULTIPLY);

        settings_icon=(ImageView) view.findViewById(R.id.settings_icon);

        disclaim_text=(TextView) view.findViewById(R.id.disclaim_text);

        // The list is a field, so without this a recreated view would keep the previous fetch's
        // articles and the new fetch would add a second copy.
        myArticles.clear();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to myArticles itself, so articles appended by the parser
        // appear after notifyDataSetChanged without being handed over.
        feedAdapter = new FeedAdapter(context,myArticles);
        main_lay=(RelativeLayout) view.findViewById(R.id.main_lay);
        recyclerView.setAdapter(feedAdapter);
        if(Constants.isThemeLight(context))
        {
            settings_icon.setImageResource(R.drawable.ic_outline_settings_24);
        }else{
            settings_icon.setImageResource(R.drawable.ic_outline_settings_24_white);
        }
        settings_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showNewsSourceDialog();
            }
        });

        back_blurr.setBackgroundColor(Constants.getThemeColor(context));
        // A tap anywhere on the layout, like a tap on the settings icon, opens the source dialog.
        main_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsSourceDialog();
            }
        });
        // In the widget drawer, a long press opens the same feed full screen.
        if (getParentFragment() instanceof MyWidgetContainer) {
            main_lay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    startActivity(new Intent(context, FeedBigActivity.class));
                    return true;
                }
            });
        }


        next_arrow=(ImageView) view.findViewById(R.id.next_arrow);
        previous_arrow=(ImageView) view.findViewById(R.id.previous_arrow);




        // No charset is set, so every feed is decoded as UTF-8, the parser's default.
        Parser parser = new Parser.Builder()
                .build();
        // The callback only appends articles. checkNews sees the list become non-empty and
        // refreshes the adapter. An error ends the polling at its next check.
        parser.onFinish(new OnTaskCompleted() {

            @Override
            public void onTaskCompleted(@NonNull Channel channel) {
                myArticles.addAll(channel.getArticles());

            }




            @Override
            public void onError(@NonNull Exception e) {
                feedFailed = true;
            }


        });


        // Starts fetching the feed URL. Results arrive only through the callbacks registered
        // above, which is why checkNews polls.
        parser.execute(newsUrl);


        // The credit stays hidden until articles arrive; the poll sets its text.
        disclaim_text.setVisibility(View.GONE);
        disclaim_text.setTextColor(Constants.getTextColor(context));
        disclaim_text.setTypeface(typeface);

        next_arrow.getDrawable().setColorFilter(Constants.getTextColor(context), PorterDuff.Mode.MULTIPLY);
        previous_arrow.getDrawable().setColorFilter(Constants.getTextColor(context), PorterDuff.Mode.MULTIPLY);

        // The first check runs two seconds after the view is created.
        checkNews();

        // The arrows are tinted to the text colour above but stay hidden in this layout.
        next_arrow.setVisibility(View.GONE);
        previous_arrow.setVisibility(View.GONE);


        return view;
    }

    // Polls every two seconds until the parser has delivered articles or failed
    void checkNews()
    {
        // A Handler made here posts to the calling thread's looper. From onCreateView that is the
        // main thread, where views may be changed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the fragment is detached, the runnable returns without rescheduling, which
                // ends this polling chain.
                if (context != null&&isAdded()) {
                    // Worked example: if the feed arrives 5 s after the view is created, the
                    // checks at 2 s and 4 s find the list empty and reschedule, and the check at 6
                    // s shows it. After a success no further check is scheduled.
                    if (myArticles.size() > 0) {


                        recyclerView.setVisibility(View.VISIBLE);
                        feedAdapter.notifyDataSetChanged();

                        disclaim_text.setVisibility(View.VISIBLE);
                        String textstr=getString(R.string.content_source);

                        disclaim_text.setText(textstr+"\n"+contentFrom);
                        disclaim_text.setGravity(Gravity.CENTER);
                        disclaim_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNewsSourceDialog();
                            }
                        });
                        // Hides the spinner only if it is still shown.
                        if(pr_bar!=null&&pr_bar.getVisibility()==View.VISIBLE)
                            pr_bar.setVisibility(View.GONE);


                    } else if (feedFailed) {
                        // On failure only the spinner is hidden. The list and credit keep their
                        // current visibility, and no further check is scheduled.
                        pr_bar.setVisibility(View.GONE);
                    } else {
                        // Schedules exactly one next check, so each chain has at most one pending
                        // runnable.
                        checkNews();
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        },2000);
    }

    /**
     * Builds the source chooser dialog. Its rows come from Firebase and are redrawn whenever the
     * "News" data changes while the dialog is open. Returns at once if no context is attached.
     */
    private void showNewsSourceDialog() {
        if(context==null) {
            return;
        }
        newsList.clear();
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.news_dialog);
        ScrollView main_lay = (ScrollView) dialog.findViewById(R.id.main_lay);
        main_lay.setBackgroundColor(Constants.getThemeColor(context));
        final LinearLayout news_dialog_container = (LinearLayout) dialog.findViewById(R.id.news_dialog_container);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference mRef = database.getReference("News");
        // addValueEventListener delivers the current data once, then again on every later change
        // under "News", until the dialog's dismissal removes it.
        final ValueEventListener listener = mRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list and its rows are rebuilt from scratch on each delivery.
                newsList.clear();
                news_dialog_container.removeAllViews();
                // Checked after the rows are removed, so a delivery with no context leaves an
                // empty container.
                if(context==null)
                {
                    return;
                }
                if(isAdded()) {
                    // Each child node of "News" becomes one News entry; the node keys themselves
                    // are not used.
                    for (DataSnapshot issue : dataSnapshot.getChildren()) {
                        News news = issue.getValue(News.class);

                        newsList.add(news);

                    }
                    if(newsList.size()>0) {

                        // Sorts by country with String.compareTo, which is case-sensitive. For
                        // example, "Zambia" comes before "argentina" because uppercase letters
                        // sort first.
                        Collections.sort(newsList, new Comparator<News>() {
                            @Override
                            public int compare(final News object1, final News object2) {
                                return object1.getCountry().compareTo(object2.getCountry());
                            }
                        });

                        for (int i = 0; i < newsList.size(); i++) {
                            News news = newsList.get(i);
                            String content_from = news.getContent_from();
                            String url = news.getUrl();
                            String language = news.getLanguage();
                            String country = news.getCountry();
                            LinearLayout linearLayout = new LinearLayout(context);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);
                            // Padding is 3% of the portrait width on each side. For example, it is
                            // 32 px when w is 1080, since 1080*3/100 = 32 with integer division.
                            linearLayout.setPadding(w * 3 / 100, w * 3 / 100, w * 3 / 100, w * 3 / 100);
                            news_dialog_container.addView(linearLayout);

                            TextView countryText = new TextView(context);
                            String preText = getString(R.string.country_str);
                            String postText = "  - " + country;
                            countryText.setText(preText + postText);
                            linearLayout.addView(countryText);

                            countryText.setTypeface(typeface);
                            countryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            countryText.setTextColor(Constants.getTextColor(context));

                            TextView languageText = new TextView(context);
                            String preText2 = getString(R.string.language_str);
                            String postText2 = "  - " + language;
                            languageText.setText(preText2 + postText2);
                            linearLayout.addView(languageText);

                            languageText.setTypeface(typeface);
                            languageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            languageText.setTextColor(Constants.getTextColor(context));

                            TextView sourceText = new TextView(context);
                            String preText3 = getString(R.string.content_source);
                            String postText3 = "  - " + content_from;
                            sourceText.setText(preText3 + postText3);
                            linearLayout.addView(sourceText);

                            sourceText.setTypeface(typeface);
                            sourceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                            sourceText.setTextColor(Constants.getTextColor(context));

                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Picking a row stores that row's name and URL as the source,
                                    // calls ApplyChanges.LOAD_NEWS_FRAG, and closes the dialog,
                                    // which also removes the Firebase listener.
                                    Constants.setNewsSource(context, content_from, url);
                                    ApplyChanges.LOAD_NEWS_FRAG(context);
                                    dialog.dismiss();
                                }
                            });


                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Removing the listener on dismiss stops further deliveries from rebuilding rows
                // of a closed dialog. Every way of closing the dialog passes through here.
                mRef.removeEventListener(listener);
            }
        });
        dialog.show();
    }


    /**
     * Binds articles to rows. It reads the list it was given directly, so the fragment's changes
     * to that list are what it shows after a notify.
     */
    public class FeedAdapter  extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {

        private Context context;
        private List<Article> articles;

        public class MyViewHolder extends RecyclerView.ViewHolder  {
            public TextView titleArticle,source_text,pub_date;

            public ImageView imgArticle;
            public RelativeLayout single_list;

            public MyViewHolder(View view) {
                super(view);
                titleArticle = (TextView) view.findViewById(R.id.title_article);
                source_text = (TextView) view.findViewById(R.id.source_text);
                pub_date = (TextView) view.findViewById(R.id.pub_date);
                imgArticle = (ImageView) view.findViewById(R.id.img_article);

                single_list = (RelativeLayout) view.findViewById(R.id.single_list);

                pub_date.setTypeface(typeface);

                // Square image sized at 12% of the portrait height, for example 280 px when h is
                // 2340, with 3% of the width as its margin on every side.
                RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(h*12/100, h*12/100);
                lp.setMargins(w*3/100, w*3/100, w*3/100, w*3/100);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                imgArticle.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(w*3/100, w*3/100, w*3/100, w*3/100);
                lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                // Places the title on the end side of the image. This needs the image view to have
                // an id, which it gets from the inflated layout.
                lp2.addRule(RelativeLayout.END_OF, imgArticle.getId());
                titleArticle.setLayoutParams(lp2);

                titleArticle.setTextColor(Constants.getTextColor(context));
                titleArticle.setTypeface(typeface);
                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

            }


        }


        public FeedAdapter(Context context, List<Article> articles) {
            this.articles = articles;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_adapter_single_big, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Title, source name and publish date are shown as the feed gives them; the date
            // string is not reformatted.
            final Article article = articles.get(position);

            holder.titleArticle.setText(article.getTitle());
            holder.source_text.setText(article.getSourceName());
            holder.source_text.setTypeface(typeface);


            String date_pub=article.getPubDate();

            holder.pub_date.setText(date_pub);
            holder.source_text.setTextColor(Constants.getTextColor(context));
            holder.pub_date.setTextColor(Constants.getTextColor(context));


            // Tapping the source name opens the article's source URL in whatever app handles
            // ACTION_VIEW. Any exception, for example when no such app exists, is caught and the
            // tap does nothing.
            holder.source_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                    String url = article.getSourceUrl();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(url));
                    startActivity(myIntent);}catch (Exception e){}
                }
            });

            // A placeholder is loaded on each bind and tinted with the theme text colour, so it
            // matches both light and dark themes.
            Drawable placeholder=ResourcesCompat.getDrawable(FeederBigMinimal.this.getResources(),R.drawable.news_icon_win, null);
            placeholder.setColorFilter(Constants.getTextColor(context), PorterDuff.Mode.MULTIPLY);
            // Loads the article image, cropped to a circle, into the image view and shows the
            // tinted placeholder while loading.
            Glide.with(context)
                    .load(article.getImage())
                    .placeholder(placeholder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            // Clears any colour filter on the view so the loaded picture shows in
                            // its own colours. Returning false in both callbacks leaves Glide to
                            // set the result itself.
                            if(context!=null&& holder.imgArticle!=null) {
                                holder.imgArticle.clearColorFilter();
                            }
                            return false;
                        }
                    })
                    .apply(new RequestOptions().transform(new CircleCrop())
                        )
                    .into(holder.imgArticle);

            // Tapping the row opens the article link; failures are caught in the same way as for
            // the source name.
            holder.single_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                    String url = article.getLink();
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(url));
                    startActivity(myIntent);}catch (Exception e){}
                }
            });

        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }


}
