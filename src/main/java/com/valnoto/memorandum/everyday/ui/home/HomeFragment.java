/*
 * Shows the home screen: a tab strip over a ViewPager2 with one note-list page per category,
 * preceded by an all-notes page, plus buttons that open the new-note, category, search and
 * calendar screens. Categories come from NoteViewModel.queryCategoryList (called in initData,
 * onResume and after a category result) through the LiveData observed in startObserve. That
 * observer puts the null all-tab entry in front through setList and hands the list to
 * CategoryAdapter. Tab titles are read from that same adapter list, and the page currently shown
 * decides the category passed to the new-note and category screens. The adapter field is created
 * in initView and read by the observer, the tab strategy and the click handlers, so they rely on
 * initView having run first.
 */
package com.valnoto.memorandum.everyday.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.blankj.utilcode.util.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean;
import com.valnoto.memorandum.everyday.ui.base.BaseVMFragment;
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity;
import com.valnoto.memorandum.everyday.util.ERxUtils;
import com.valnoto.memorandum.everyday.vm.NoteViewModel;

import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.anko.internals.AnkoInternals;
import org.koin.androidx.viewmodel.ext.android.ViewModelStoreOwnerExtKt;

/**
 * Extends BaseVMFragment with NoteViewModel; the overrides below supply the layout, the first
 * query, the view wiring and the category observer.
 */
public final class HomeFragment extends BaseVMFragment<NoteViewModel> {

    /**
     * Request code for the category screen; onActivityResult acts only on results that carry it.
     */
    public static final int REQ_CATEGORY = 2991;
    public static final Companion Companion = new Companion();

    /**
     * Created in initView and null until then, which is why each use goes through a null check.
     */
    public HomeFragment.CategoryAdapter adapter;
    /**
     * Category picked on the category screen; it is never cleared, so every later list delivery,
     * including the one from onResume, moves the pager back to it.
     */
    public NoteCategoryBean chooseCategory;

    @Override
    public int setLayoutResId() {

        return R.layout.fragment_home;
    }

    @Override
    public void initData() {

        // Starts the first load; the tabs stay empty until the categories LiveData delivers.
        getMViewModel().queryCategoryList();
    }

    @Override
    public void initView() {

        // Records in shared preferences that the home screen has been shown; the flag is written
        // only while it is still false or unset.
        if (!SPUtils.getInstance().getBoolean("isFirst", false)) {
            SPUtils.getInstance().put("isFirst", true);
        }


        FragmentActivity activity = this.getActivity();
        Intrinsics.checkNotNull(activity);
        // The adapter is tied to the activity, not this fragment, and starts with an empty list,
        // so the pager shows no pages before the first result.
        adapter = new HomeFragment.CategoryAdapter(activity);
        ViewPager2 view_pager = (ViewPager2)this.getView().findViewById(R.id.view_pager);
        view_pager.setAdapter(adapter);
        TabLayout tab_category = (TabLayout)this.getView().findViewById(R.id.tab_category);
        TabLayoutMediator.TabConfigurationStrategy strategy = new TabLayoutMediator.TabConfigurationStrategy() {
            public final void onConfigureTab(TabLayout.Tab tab, int position) {
                String title;
                NoteCategoryBean item;
                CategoryAdapter categoryAdapter = HomeFragment.this.adapter;
                Intrinsics.checkNotNull(categoryAdapter);
                // A null entry (the leading all tab) or a category without a name gets the fixed
                // all-tab title.
                if (TextUtils.isEmpty((item = categoryAdapter.getItem(position)) != null ? item.getName() : null)) {
                    title = "全部";
                } else {
                    categoryAdapter = HomeFragment.this.adapter;
                    Intrinsics.checkNotNull(categoryAdapter);
                    item = categoryAdapter.getItem(position);
                    title = item != null ? item.getName() : null;
                    categoryAdapter = HomeFragment.this.adapter;
                    Intrinsics.checkNotNull(categoryAdapter);
                    NoteCategoryBean countItem = categoryAdapter.getItem(position);
                    // The count is added only when nonzero: a category named Work with 3 notes
                    // reads Work(3), with 0 notes just Work. A non-empty name implies a non-null
                    // item, so the null check never decides here.
                    if (countItem == null || countItem.getNoteCount() != 0) {
                        categoryAdapter = HomeFragment.this.adapter;
                        Intrinsics.checkNotNull(categoryAdapter);
                        NoteCategoryBean countedItem = categoryAdapter.getItem(position);
                        Integer noteCount = countedItem != null ? Integer.valueOf(countedItem.getNoteCount()) : null;
                        title = title + '(' + noteCount + ')';
                    }
                }
                tab.setText(title);
            }
        };
        ViewPager2 view_pager2 = (ViewPager2)this.getView().findViewById(R.id.view_pager);
        (new TabLayoutMediator(tab_category, view_pager2, strategy)).attach();
        ImageView iv_new_note = (ImageView)this.getView().findViewById(R.id.iv_new_note);
        ERxUtils.doubleClick(iv_new_note, new ERxUtils.OnEvent() {
            public void onEventClick() {
                FragmentActivity currentActivity = HomeFragment.this.getActivity();
                Intrinsics.checkNotNull(currentActivity);
                MobclickAgent.onEvent(currentActivity, "add");
                HomeFragment fragment = HomeFragment.this;
                // The current page's category, or null on the all tab, goes to the new-note screen
                // as EXTRA_CATEGORY.
                Pair[] params = new Pair[]{TuplesKt.to("EXTRA_CATEGORY", fragment.getCategory())};
                AnkoInternals.internalStartActivity(fragment.requireActivity(), ENewNoteActivity.class, params);
            }
        });

        ImageView iv_category_menu = (ImageView)this.getView().findViewById(R.id.iv_category_menu);
        ERxUtils.doubleClick(iv_category_menu, new ERxUtils.OnEvent() {
            public void onEventClick() {
                FragmentActivity currentActivity = HomeFragment.this.getActivity();
                Intrinsics.checkNotNull(currentActivity);
                MobclickAgent.onEvent(currentActivity, "category");
                HomeFragment fragment = HomeFragment.this;
                Pair[] params = new Pair[]{TuplesKt.to("EXTRA_CATEGORY", fragment.getCategory())};
                // Started for a result so that onActivityResult can reload the list and move to
                // the category chosen there.
                Intent intent = AnkoInternals.createIntent(fragment.requireActivity(), ENoteCategoryActivity.class, params);
                fragment.startActivityForResult(intent, REQ_CATEGORY);
            }
        });

        TextView tv_search = (TextView)this.getView().findViewById(R.id.tv_search);
        ERxUtils.doubleClick(tv_search, new ERxUtils.OnEvent() {
            public void onEventClick() {
                FragmentActivity currentActivity = HomeFragment.this.getActivity();
                Intrinsics.checkNotNull(currentActivity);
                MobclickAgent.onEvent(currentActivity, "search");
                Fragment fragment = HomeFragment.this;
                // Search and calendar open with no extras and do not depend on the current tab.
                Pair[] params = new Pair[0];
                AnkoInternals.internalStartActivity(fragment.requireActivity(), ESearchNoteActivity.class, params);
            }
        });

        ImageView iv_calendar = (ImageView)this.getView().findViewById(R.id.iv_calendar);
        ERxUtils.doubleClick(iv_calendar, new ERxUtils.OnEvent() {
            public void onEventClick() {

                Fragment fragment = HomeFragment.this;
                Pair[] params = new Pair[0];
                AnkoInternals.internalStartActivity(fragment.requireActivity(), CalendarActivity.class, params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab titles count the notes, so they are reloaded after notes were made or changed elsewhere;
        // posted, since the pager adapter may not commit while the FragmentManager is resuming its fragments.
        getView().post(getMViewModel()::queryCategoryList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results without data and other request codes are ignored.
        if (requestCode == REQ_CATEGORY && resultCode == Activity.RESULT_OK && data != null) {
            getMViewModel().queryCategoryList();
            CategoryAdapter categoryAdapter = this.adapter;
            Intrinsics.checkNotNull(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            // Store the selection so the observer can reselect it once queryCategoryList delivers the
            // new list.
            this.chooseCategory = (NoteCategoryBean)data.getParcelableExtra("RESULT_DATA_SELECTED");
            categoryAdapter = this.adapter;
            Intrinsics.checkNotNull(categoryAdapter);
            // The lookup runs against the list the adapter holds now; if the chosen category is
            // not in it yet, position is -1 and the switch is left to the observer, which retries
            // with chooseCategory.
            int position = categoryAdapter.getItemPosition((NoteCategoryBean)data.getParcelableExtra("RESULT_DATA_SELECTED"));
            if (position > -1) {
                ((ViewPager2)this.getView().findViewById(R.id.view_pager)).setCurrentItem(position);
            }
        }
    }


    private final NoteCategoryBean getCategory() {

        // Pager and adapter share positions, so the current index picks the shown category;
        // position 0 yields null for the all tab.
        ViewPager2 viewPager = (ViewPager2)this.getView().findViewById(R.id.view_pager);
        int position = viewPager.getCurrentItem();
        CategoryAdapter categoryAdapter = this.adapter;
        Intrinsics.checkNotNull(categoryAdapter);
        return categoryAdapter.getItem(position);
    }


    /**
     * Changes the given list in place, so callers must pass a mutable list that nothing else
     * holds.
     */
    private final void setList(List<NoteCategoryBean> list) {

        // a null entry at the front stands for the "all" tab
        list.add(0, null);
        CategoryAdapter categoryAdapter = this.adapter;
        Intrinsics.checkNotNull(categoryAdapter);
        categoryAdapter.setList(list);
    }

    public final NoteCategoryBean getChooseCategory() {
        return chooseCategory;
    }

    public final void setChooseCategory(NoteCategoryBean chooseCategory) {
        this.chooseCategory = chooseCategory;
    }

    /**
     * Observed with the view lifecycle owner, so deliveries stop when the view is destroyed and
     * the latest list arrives again when it is recreated.
     */
    public void startObserve() {

        getMViewModel().getCategories().observe(getViewLifecycleOwner(), (Observer)(new Observer<List<? extends NoteCategoryBean>>() {
            public void onChanged(List<? extends NoteCategoryBean> it) {

                // The LiveData value is copied so inserting the all-tab entry leaves the view
                // model's list untouched.
                List<NoteCategoryBean> categories = CollectionsKt.toMutableList(it);
                HomeFragment.this.setList(categories);
                if (HomeFragment.this.getChooseCategory() != null) {
                    CategoryAdapter categoryAdapter = HomeFragment.this.adapter;
                    Intrinsics.checkNotNull(categoryAdapter);
                    // The all tab shifts every category by one: a chosen category third in the
                    // view model's list sits at position 3 here.
                    int position = categoryAdapter.getItemPosition(HomeFragment.this.getChooseCategory());
                    if (position > -1) {
                        ((ViewPager2)HomeFragment.this.getView().findViewById(R.id.view_pager)).setCurrentItem(position);
                    }
                }
            }
        }));
    }

    public NoteViewModel initVM() {

        // Koin resolves NoteViewModel in this fragment's ViewModelStore, so it outlives
        // configuration changes.
        return (NoteViewModel) ViewModelStoreOwnerExtKt.getViewModel(this,
                Reflection.getOrCreateKotlinClass(NoteViewModel.class), null, null);
    }


    /**
     * Pager adapter whose position i shows the note list for categoryList entry i; the null entry
     * is passed to ENoteListFragment for the all tab.
     */
    public static final class CategoryAdapter extends FragmentStateAdapter {

        /**
         * Replaced wholesale by setList; the initial empty list cannot be modified.
         */
        public List<NoteCategoryBean> categoryList;

        public Fragment createFragment(int position) {
            
            return ENoteListFragment.Companion.newInstance(this.categoryList.get(position));
        }


        public int getItemCount() {

            return this.categoryList.size();
        }


        /**
         * Ids come from the category's hashCode, with 0 for the null all tab, so a page keeps its
         * fragment when the same category moves to another position after a reload.
         */
        public long getItemId(int position) {

            NoteCategoryBean category = this.categoryList.get(position);
            return category != null ? category.hashCode() : 0;
        }


        // With ids of its own the adapter must say which ids it still holds, or its pages are dropped.
        public boolean containsItem(long itemId) {
            // Must follow the same id rule as getItemId, or pages still present would be treated
            // as removed.
            for (NoteCategoryBean category : this.categoryList) {
                if ((category != null ? category.hashCode() : 0) == itemId) return true;
            }
            return false;
        }


        public final int getItemPosition(NoteCategoryBean category) {

            // Matches with equals and returns -1 when absent, which callers check before moving
            // the pager.
            return this.categoryList.indexOf(category);
        }


       /**
        * Throws for a position outside the list; callers pass pager or tab positions, which stay
        * below getItemCount.
        */
       public final NoteCategoryBean getItem(int position) {

           return this.categoryList.get(position);
       }

        public final void setList(List<NoteCategoryBean> list) {

            this.categoryList = list;
            // A full-set notification makes the pager re-check ids and the tab mediator rebuild
            // its titles.
            this.notifyDataSetChanged();
        }

        public CategoryAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.categoryList = CollectionsKt.emptyList();
        }
    }

    /**
     * Holds no members; REQ_CATEGORY is declared on the outer class.
     */
    public static final class Companion {
        public Companion() {}
    }
}
