/*
 * Shows a purchase confirmation with a list of recommendations that depends on what was bought. A
 * lesson purchase loads books recommended for that lesson, and a click-read purchase loads lessons
 * recommended for the book. Each kind has its own adapter, and only the matching one is attached
 * to the list. Other order types load nothing, and a study plan purchase only relabels the
 * continue button. The recommendation section becomes visible only when a non-empty list arrives.
 * The listener and data setup use the views and adapters that initViews assigns.
 */
package com.valrevio.purchase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.sdk.service.LessonService;
import com.valrevio.kdtk.ui.adapter.BaseListAdapter;
import com.valrevio.kdtk.view.NoScrollListView;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.view.BookItemView;
import com.valrevio.zzm.lesson.view.RecommendLessonItem;

import java.util.List;

public class PurchaseSuccessActivity extends BaseActivity {

    /**
     * Both adapters are always created, but only one is attached and filled, depending on the
     * order type.
     */
    private BookAdapter bookAdapter2;
    private LessonAdapter lessonAdapter2;
    private NoScrollListView recommendList;
    private Button continueLearnButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_success);
        setTitleText(getString(R.string.purchase_success));

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Continue simply leaves this page by going back.
        continueLearnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list chooses between books and lessons by which adapter holds items. Only
                // one of them is ever filled, so a non-zero count identifies the attached one.
                if(bookAdapter2.getCount()>0){
                    EventTracker.getInstance().trackBizEvent(EventDetailDTO.ACTION_CLICK_BUYSUCCESSED_BOOK, bookAdapter2.getItem(position).getId(),"");
                    ContentNavigator.openBookDetail(PurchaseSuccessActivity.this, bookAdapter2.getItem(position));
                } else if(lessonAdapter2.getCount()>0){
                    EventTracker.getInstance().trackBizEvent(EventDetailDTO.ACTION_CLICK_BUYSUCCESSED_LESSON, lessonAdapter2.getItem(position).getId(),"");
                    ContentNavigator.openLessonDetail(PurchaseSuccessActivity.this,lessonAdapter2.getItem(position).getId(),"");
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        recommendList = (NoScrollListView)findViewById(R.id.lv_recommend);
        bookAdapter2 = new BookAdapter();
        lessonAdapter2 = new LessonAdapter();
        continueLearnButton = (Button)findViewById(R.id.btn_continue_learn);
    }

    @Override
    protected void initData() {
        super.initData();
        // Both ids default to 0 when missing. bizId is passed as the lesson id in both load calls.
        Long bizId = getIntent().getLongExtra("bizId",0);
        Long bookId = getIntent().getLongExtra("bookId",0);
        int bizType=  getIntent().getIntExtra("bizType",0);
        if (bizType==UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON) {
            recommendList.setAdapter(bookAdapter2);
            loadRecommendBooks(bizId);
        } else if (bizType==UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD) {
            recommendList.setAdapter(lessonAdapter2);
            loadRecommendLessons(bookId,bizId);
        }
        // This is a separate check because study plan purchases load no recommendations, so only
        // the button label changes.
        if (bizType==UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN) {
            continueLearnButton.setText(getString(R.string.start_learn));
        }
    }

    private void loadRecommendBooks(Long lessonId){
        LessonService lessonService = (LessonService) BeanManager.getBean(LessonService.class);
        lessonService.getRecommendBooks(lessonId, new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> books) {
                handleRecommendBooks(books);
            }

            public void handleRecommendBooks(List<BookDTO> books) {
                // The recommendation section stays hidden for an empty or null reply.
                bookAdapter2.setItems(books);
                bookAdapter2.notifyDataSetChanged();
                if(books!=null&&books.size()>0){
                    findViewById(R.id.layout_recommend).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {

                // Failures are ignored, which leaves the recommendation section hidden.
                return false;
            }
        });
    }

    private void loadRecommendLessons(Long bookId,Long lessonId){
        BookService bookService = (BookService) BeanManager.getBean(BookService.class);
        // A lesson id of 0 becomes null. For example, a missing bizId extra sends a request keyed
        // only by the book.
        bookService.getRecommendLessons(bookId,lessonId == 0 ? null : lessonId, new INetDataHandler<List<LessonDTO>>() {
            @Override
            public void bizSuccess(List<LessonDTO> lessons) {
                handleRecommendLessons(lessons);
            }

            public void handleRecommendLessons(List<LessonDTO> lessons) {
                lessonAdapter2.setItems(lessons);
                lessonAdapter2.notifyDataSetChanged();
                if(lessons!=null&&lessons.size()>0){
                    findViewById(R.id.layout_recommend).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {

                return false;
            }
        });
    }

    /**
     * Renders each recommended book with BookItemView and binds the item by its position.
     */
    private class BookAdapter extends BaseListAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            return new BookItemView(context);
        }

        @Override
        protected void bindItemView(int position, View convertView) {
            BookItemView bookItemView = (BookItemView) convertView;
            bookItemView.setData(getItem(position), position, false);
        }
    }

    /**
     * Renders each recommended lesson with RecommendLessonItem.
     */
    private class LessonAdapter extends BaseListAdapter<LessonDTO> {
        @Override
        protected View createItemView(Context context) {
            return new RecommendLessonItem(context);
        }

        @Override
        protected void bindItemView(int position, View convertView) {
            RecommendLessonItem lessonItem = (RecommendLessonItem)convertView;
            lessonItem.render(getItem(position));
        }
    }

}
