/*
 * Shows a goods detail page inside a fragment and runs the purchase flow for it. onCreate reads
 * the order type and ids from the intent and hosts GoodsDetailFragment. The fragment's load
 * callback supplies a GoodsInfo and reveals the buy button. Tapping the button opens
 * BuyGoodsDialog, whose confirm action either sends the user to recharge or asks PurchaseHelper to
 * buy. A recharge returns through onActivityResult with REQUEST_BUY. PurchaseHelper reports back
 * through buyDelegate, which redraws the dialog, offers retries, and on success finishes with
 * RESULT_OK.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.AppActions;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.TitleBarActivity;
import com.valrevio.kdtk.account.UserAccount;
import com.valrevio.kdtk.dialog.BuyGoodsDialog;
import com.valrevio.kdtk.fragment.GoodsDetailFragment;
import com.valrevio.kdtk.fragment.ReceiverFragment;
import com.valrevio.kdtk.purchase.PurchaseHelper;
import com.valrevio.kdtk.util.BroadcastActions;
import com.valrevio.kdtk.util.SpanUtil;

public class BuyGoodsActivity extends TitleBarActivity implements OnClickListener {

    /**
     * Request code for the recharge screen; a RESULT_OK with it reopens the purchase dialog with a
     * refreshed balance.
     */
    private static final int REQUEST_BUY = 1001;
    private long bookId;
    private int orderType;
    private TextView buyButton;
    private BuyGoodsDialog buyDialog;
    private PurchaseHelper buyPresenter;
    ReceiverFragment fragment;
    /**
     * Null until GoodsDetailFragment reports a load; the dialog, retry path and BuyResultHandler
     * all read its name, price and id.
     */
    GoodsInfo goods;
    /**
     * Purchase outcome callbacks from PurchaseHelper. Each failure state draws a button wired to
     * retryBuy, which repeats the request chosen by orderType.
     */
    private PurchaseHelper.Delegate buyDelegate = new PurchaseHelper.Delegate() {

        @Override
        public void onBuyGoodsSuccess() {
            buyDialog.renderBuySuccess();
            // The activity is not finished right away; it finishes with RESULT_OK only when the
            // user dismisses the success dialog.
            buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();                    
                }
            });
        }

        @Override
        public void onBuyGoodsConnFaile() {
            buyDialog.renderBuyConnFaile(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    retryBuy();                    
                }
            });
        }

        // Shows the loading state, then repeats the purchase: a book order buys bookId at the
        // goods price, a CR order buys by goods id, and any other order type leaves the dialog
        // loading.
        private void retryBuy(){
            buyDialog.renderLoading();
            if(UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK.equals(orderType)){                    
                buyPresenter.buyBook(BuyGoodsActivity.this, bookId, goods.getPrice());
            }else if(UserOrderDTO.USERORDER_ORDERTYPE_BUY_CR.equals(orderType)){
                buyPresenter.buyCr(BuyGoodsActivity.this, goods.getId());
            }
        }
        
        @Override
        public void onBuyGoodsFaile() {
            buyDialog.renderBuyFaile(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    retryBuy();                    
                }
            });
        }

        @Override
        public void onBuyGoodsCancel() {
            buyDialog.renderBuyCancel(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    retryBuy();                    
                }
            });
        }

        @Override
        public void getChargeUrlResult() {
            // The dialog is closed once PurchaseHelper reports the charge URL result.
            buyDialog.dismiss();
        }

    };
    /**
     * Forwards the home-update broadcast to the hosted fragment; onCreate registers it only on the
     * path that also sets buyButton.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.onActivityReceive(context, intent);
        }
    };
    private LoadCallback loadCallback = new LoadCallback() {
        
        @Override
        public void onLoadComplete(GoodsInfo params) {
            // The button is made visible only after goods is set here, so dialog code that reads
            // goods has data once this callback has run.
            goods = params;
            setBuyButtonText();
            buyButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * From an Activity, startActivityForResult lets the caller receive the purchase result. From
     * any other Context no result can come back, and FLAG_ACTIVITY_NEW_TASK is required to start
     * an activity.
     */
    public static void toActivity(Context from , int orderType , long id , int requestCode){
        Intent intent = new Intent(from , BuyGoodsActivity.class);
        intent.putExtra("type", orderType);
        intent.putExtra("id", id);
        if(from instanceof Activity){
            ((Activity)from).startActivityForResult(intent, requestCode);
        }else{
            from.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));            
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        orderType = getIntent().getIntExtra("type", -1);
        // Prefers a "bookId" extra, falls back to "id", then -1; e.g. an intent carrying only
        // id=42 gives bookId 42.
        bookId = getIntent().getLongExtra("bookId", getIntent().getLongExtra("id", -1));
        // A missing "type" extra (default -1) ends the screen before any view or receiver is set
        // up.
        if(Integer.valueOf(-1).equals(this.orderType)){
            finish();
        }else{
            buyButton = (TextView) findViewById(R.id.tv_buy);
            buyButton.setOnClickListener(this);
            registerReceiver(updateReceiver,
                    new IntentFilter(BroadcastActions.getHomeUpdateAction()));
            setPageTitle("内容");
            // The "id" extra also identifies the goods; when it is absent the screen finishes,
            // while the receiver registered above stays registered until onDestroy.
            long goodsId = getIntent().getLongExtra("id",-1);
            if(Long.valueOf(-1).equals(goodsId)){
                finish();
            }else{
                fragment = new GoodsDetailFragment();
                ((GoodsDetailFragment)fragment).setDelegate(loadCallback);
                // All intent extras, type and id included, become the fragment's arguments.
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();             
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // buyButton is non-null exactly when the receiver was registered, so this check avoids
        // unregistering a receiver that never was, which would throw.
        if(buyButton != null){
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_BUY:
                    // Back from recharge: the account balance is reread and setBalance recomputes
                    // remainCost before the dialog is redrawn.
                    long banlance = UserAccount.getInstance().getBalance();
                    goods.setBalance(banlance);
                    setBuyButtonText();
                    showBuyDialog();                    
                    break;

                default:
                    break;
            }
        }
    }
    private void setBuyButtonText() {
        buyButton.setText("立即购买");
    }


    private void showBuyDialog() {
        // The dialog and PurchaseHelper are created together on first use and reused afterwards,
        // so buyDelegate is attached once.
        if(buyDialog == null){
            buyDialog = new BuyGoodsDialog(this);            
            buyPresenter = new PurchaseHelper();
            buyPresenter.setDelegate(buyDelegate);            
        }
        buyDialog.render(goods.getName(), goods.getPrice(), new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BuyGoodsActivity.this.buyDialog.dismiss();
                
                // needRecharge is decided by the dialog; when true the purchase waits until the
                // recharge screen returns through onActivityResult.
                if(buyDialog.needRecharge()){
                    Intent intent = new Intent(AppActions.getRechargeAction());
                    startActivityForResult(intent, REQUEST_BUY);                    
                }else{
                    BuyGoodsActivity.this.buyDialog.renderLoading();
                    if(UserOrderDTO.USERORDER_ORDERTYPE_BUY_BOOK.equals(orderType)){                    
                        buyPresenter.buyBook(BuyGoodsActivity.this, bookId, goods.getPrice());
                    }else if(UserOrderDTO.USERORDER_ORDERTYPE_BUY_CR.equals(orderType)){
                        buyPresenter.buyCr(BuyGoodsActivity.this, goods.getId());
                    }
                }
            }
        });        
    }

    @Override
    public void onClick(View v) {
        showBuyDialog();
    }


    /**
     * Snapshot of the goods being bought. remainCost is balance minus price, recomputed only in
     * the constructor and setBalance; e.g. balance 500 and price 300 give 200, and a later
     * setBalance(250) gives -50.
     */
    public static class GoodsInfo {
        private long balance;
        private long price;
        private String name;
        private long id;
        private long remainCost;

        public long getRemainCost() {
            return remainCost;
        }

        public GoodsInfo(long balance, long price, String name, long id) {
            this.balance = balance;
            this.price = price;
            this.name = name;
            this.id = id;
            this.remainCost = balance - price;
        }

        public long getBalance() {
            return balance;
        }

        public void setBalance(long balance) {
            this.balance = balance;
            this.remainCost =  balance - price;
        }

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    public static class LoadCallback{
        public void onLoadComplete(GoodsInfo params){}
    }

    /**
     * Handles a purchase response whose result string carries the new balance and a success flag.
     */
    class BuyResultHandler implements INetDataHandler<BaseType> {

        @Override
        public void bizSuccess(BaseType bizData) {
            // Nothing is processed unless the activity's dismiss() returns true.
            if( BuyGoodsActivity.this.dismiss()){
                // result format: "<new balance>,<success flag>"
                String[] results = bizData.getResult().split(",");
                // A result of 120 followed by BaseType.BOOLEAN_TRUE stores 120 as the new balance,
                // toasts success and finishes with RESULT_OK carrying the goods id. Any other flag
                // only toasts a failure and keeps the screen open.
                if(BaseType.BOOLEAN_TRUE.equals(results[1])){
                    UserAccount.getInstance().updateBanlance(Long.valueOf(results[0]));
                    
                    CustomToast.showToast("购买【" + goods.getName() + "】成功，请使用该资源~",3900);
                    Intent data = new Intent();
                    data.putExtra("id", goods.getId());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }else{
                    CustomToast.showToast("抱歉，购买【"+goods.getName()+"】失败~",3900);
                }
            }
            
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> rpcResult,NetResponse<BaseType> response) {
            // A failed request only calls dismiss(); no toast or retry starts here.
            BuyGoodsActivity.this.dismiss();
            return false;
        }

    }

    /**
     * Colors the part of text from index len to its end and sets that part's absolute size from
     * size in sp converted to pixels.
     */
    private SpannableString buildSizedText(String text, int len, int size) {
        SpannableString spanString = SpanUtil.getForegroundColorSpan(this,
                text, len, text.length(),  0xfff25d5d);
        spanString.setSpan(new AbsoluteSizeSpan(SpanUtil.sp2px(this, size)), len, text.length(), 33);
        return spanString;
    }

}
