/*
 * Edits the user's shipping address: consignee, phone, a province/city/district region, and a
 * street detail. On start it shows the locally cached address, then fetches the server copy, which
 * overwrites the fields, takes snapshots for change detection, and is cached again. Region data is
 * read lazily from the city.json asset on a background thread the first time the region row is
 * tapped, then shown in a three-column picker. Saving validates the inputs, copies them into the
 * AddressDTO and posts an AddressChangedEvent. Leaving with unsaved edits asks for confirmation.
 */
package com.valrevio.personalcenter.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.b_2;
import com.bigkoo.pickerview.lib.WheelView;
import com.ralriro.entity.BaseType;
import com.google.gson.Gson;
import com.yt.ytdeep.client.dto.AddressDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.SessionManager;
import com.valrevio.mediator.event.AddressChangedEvent;
import com.valrevio.personalcenter.R;
import com.valrevio.personalcenter.data.PersonalCenterRepo;
import com.valrevio.personalcenter.model.CityModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class EditMyAddressActivity extends BaseActivity {

    private TextView regionText, optionText;
    private EditText consigneeInput, phoneInput, detailInput;
    private PersonalCenterRepo addressRepo;
    /**
     * The original* values are snapshots that isAddressChanged compares against the current
     * inputs. originalRegion starts as the please_choose string, which is what gets compared with
     * the region label's text while no address is loaded.
     */
    private String consignee, contactPhone, province, city, district, street, originalConsignee = "", originalPhone = "", originalStreet = "", originalRegion = FragmentTags.getString(R.string.please_choose);
    private AddressDTO address;
    private ConfirmDialog exitDialog;
    // Picker data: provinces, cities per province, areas per city
    private ArrayList<CityModel> cityModels = new ArrayList<>();
    /**
     * Index-aligned with cityModels: cityNames.get(i) holds the city names of province i.
     */
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    /**
     * cityAreas.get(i).get(j) holds the area names of city j in province i. The picker reads the
     * three lists by the same indices.
     */
    private ArrayList<ArrayList<ArrayList<String>>> cityAreas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_address);
        setTitleText(getString(R.string.edit_address));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.layout_choose_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map step runs on a new thread and reads the asset only while the lists are
                // empty, so later taps reuse them. Completion is observed on the main thread,
                // where the picker opens; any error is shown as a toast.
                Observable.just("city.json").map(new Func1() {
                    @Override
                    public Object call(Object file) {
                        if (cityModels.size() == 0 || cityNames.size() == 0 || cityAreas.size() == 0) {
                            loadCityData((String) file);
                        }
                        return true;
                    }
                })
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object result) {

                            }

                            @Override
                            public void onCompleted() {
                                // The picker opens preselected at the current province, city and
                                // district.
                                showRegionPicker(province, city, district);
                            }

                            @Override
                            public void onError(Throwable e) {
                                CustomToast.showToast(e.getMessage());
                            }
                        });
            }
        });
        optionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // If no address has been loaded yet, a new DTO is created. The fields come
                    // from validateInput and from the picker's last choice.
                    if (address == null) {
                        address = new AddressDTO();
                    }
                    address.setCity(city);
                    address.setDistrict(district);
                    address.setProvince(province);
                    address.setRealName(consignee);
                    address.setMobile(contactPhone);
                    address.setStreet(street);
                    saveAddress();
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
        addressRepo = new PersonalCenterRepo();
        // The cached copy fills the form at once; loadAddress then replaces it with the server
        // version when that arrives.
        address = addressRepo.getLocalAddress(this);
        if (address != null) {
            fillAddress(address);
        }
        loadAddress();
    }

    @Override
    protected void initView() {
        super.initView();
        regionText = (TextView) findViewById(R.id.tv_region);
        optionText = (TextView) findViewById(R.id.option);
        optionText.setVisibility(View.VISIBLE);
        optionText.setText(FragmentTags.getString(R.string.save));
        consigneeInput = (EditText) findViewById(R.id.et_consignee);
        phoneInput = (EditText) findViewById(R.id.et_contact_phone);
        detailInput = (EditText) findViewById(R.id.et_detail_address);
        exitDialog = new ConfirmDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                exitDialog.dismiss();
                finish();
            }
        });
        exitDialog.setMessage(FragmentTags.getString(R.string.address_changed_tips));
        exitDialog.setButtons(FragmentTags.getString(R.string.cancel), FragmentTags.getString(R.string.leave));
    }

    @Override
    public void onBackPressed() {
        // Any difference from the snapshots asks for confirmation before leaving; otherwise the
        // screen closes normally.
        if (isAddressChanged()) {
            exitDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    private void loadCityData(String fileName) {
        // Reads the whole asset. Lines are joined without separators, which is harmless for JSON.
        String JsonData = readAssetFile(this, fileName);

        ArrayList<CityModel> jsonBean = parseCityJson(JsonData);

        cityModels = jsonBean;
        // For every province collect its city names and, per city, its area names
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < jsonBean.get(i).getCity().size(); c++) {
                String CityName = jsonBean.get(i).getCity().get(c).getName();
                CityList.add(CityName);

                ArrayList<String> City_AreaList = new ArrayList<>();

                // A city without areas gets one empty entry so the picker keeps its third column
                if (jsonBean.get(i).getCity().get(c).getArea() == null
                        || jsonBean.get(i).getCity().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCity().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCity().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);
                    }
                }
                Province_AreaList.add(City_AreaList);
            }

            cityNames.add(CityList);

            cityAreas.add(Province_AreaList);
        }
    }

    private ArrayList<CityModel> parseCityJson(String result) {
        ArrayList<CityModel> detail = new ArrayList<CityModel>();
        try {
            // Each array element is converted to a CityModel on its own. A parse error is logged
            // and the models parsed so far are returned, which may be an empty list.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                CityModel entity = gson.fromJson(data.optJSONObject(i).toString(), CityModel.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private String readAssetFile(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void showRegionPicker(String province, String city, String district) {
        FragmentTags.showKeyboard(phoneInput);
        CityModel model = new CityModel();
        model.setName(province);
        // Looks up the province with indexOf, using a CityModel that has only its name set. The
        // city and district are then looked up inside that province. Any index not found falls
        // back to 0; for example, an unknown province preselects the first province and searches
        // its cities.
        int options1 = cityModels.indexOf(model);
        if (options1 < 0) {
            options1 = 0;
        }
        int options2 = cityNames.get(options1).indexOf(city);
        if (options2 < 0) {
            options2 = 0;
        }
        int options3 = cityAreas.get(options1).get(options2).indexOf(district);
        if (options3 < 0) {
            options3 = 0;
        }
        b_2 pvOptions = new b_2.a_2(this, new b_2.b_3() {
            @Override
            public void a(int options1, int options2, int options3, View v) {
                // On confirm, the names are read back from the aligned lists at the chosen
                // indices, and the label shows them joined with no separator, for example "A" +
                // "B" + "C" as "ABC".
                EditMyAddressActivity.this.province = cityModels.get(options1).getPickerViewText();
                EditMyAddressActivity.this.city = cityNames.get(options1).get(options2);
                EditMyAddressActivity.this.district = cityAreas.get(options1).get(options2).get(options3);
                regionText.setText(EditMyAddressActivity.this.province + EditMyAddressActivity.this.city + EditMyAddressActivity.this.district);
                regionText.setTextColor(FragmentTags.getColor(R.color.color_22));
            }
        })
                .c("")

                .i(18).j(FragmentTags.getColor(R.color.color_cc)).k(FragmentTags.getColor(R.color.color_66))
                .a(options1, options2, options3)
                .a(WheelView.b_2.FILL)
                .b(true).g(16)
                .a(FragmentTags.getString(R.string.complete))
                .a();

        // All three aligned lists go to the picker together so that its columns follow the same
        // indices.
        pvOptions.a(cityModels, cityNames, cityAreas);

        pvOptions.e();
    }

    private void loadAddress() {
        addressRepo.fetchAddress(new INetDataHandler() {
            @Override
            public void bizSuccess(Object o1) {
                onAddressLoaded((AddressDTO) o1);
            }

            public void onAddressLoaded(AddressDTO addressDTO) {
                // A server address replaces the local one. The snapshots are taken first so that
                // filling the form does not count as an edit, and the result is then cached
                // locally.
                if (addressDTO != null) {
                    address = addressDTO;
                    originalConsignee = address.getRealName();
                    originalPhone = address.getMobile();
                    originalStreet = address.getStreet();
                    originalRegion = address.getProvince() + address.getCity() + address.getDistrict();
                    fillAddress(addressDTO);
                    addressRepo.cacheAddress(EditMyAddressActivity.this, addressDTO);
                } else {
                    // Without a server address, the phone is prefilled from the session user and
                    // also stored as the original, so the prefill alone does not trigger the exit
                    // prompt.
                    if (!TextUtils.isEmpty(SessionManager.getInstance().getUser().getPhone())) {
                        originalPhone = SessionManager.getInstance().getUser().getPhone();
                        phoneInput.setText(originalPhone);
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                // A load failure is silent; whatever the cache filled in stays on screen.
                return false;
            }
        });
    }

    private void saveAddress() {
        showLoadingDialog();
        addressRepo.saveAddress(address, new INetDataHandler() {
            @Override
            public void bizSuccess(Object o1) {
                onSaveSuccess((BaseType) o1);
            }

            public void onSaveSuccess(BaseType baseType) {
                // The event carries the saved DTO so listeners receive the new address.
                ActivityUtil.post(new AddressChangedEvent(address));
                dismissLoadingDialog();
                CustomToast.showToast(FragmentTags.getString(R.string.save_success));
                finish();
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                dismissLoadingDialog();
                CustomToast.showToast(netResponse.getMsg());
                return false;
            }
        });
    }

    /**
     * Reads and trims the three inputs into fields, then checks them in order. The first rule that
     * fails shows its toast and returns false. The phone must be at least 11 characters, checked
     * by length only, and the street at least 5; the province must already be set by the picker or
     * a loaded address.
     */
    private boolean validateInput() {
        boolean result = false;
        consignee = consigneeInput.getText().toString().trim();
        contactPhone = phoneInput.getText().toString().trim();
        street = detailInput.getText().toString().trim();
        if (TextUtils.isEmpty(consignee)) {
            CustomToast.showToast(FragmentTags.getString(R.string.consignee_empty_tips));
        } else if (TextUtils.isEmpty(contactPhone)) {
            CustomToast.showToast(FragmentTags.getString(R.string.contact_phone_empty_tips));
        } else if (contactPhone.length() < 11) {
            CustomToast.showToast(FragmentTags.getString(R.string.contact_phone_invalid_length_tips));
        } else if (TextUtils.isEmpty(province)) {
            CustomToast.showToast(FragmentTags.getString(R.string.region_choose_tips));
        } else if (TextUtils.isEmpty(street)) {
            CustomToast.showToast(getString(R.string.detail_address_empty_tips));
        } else if (street.length() < 5) {
            CustomToast.showToast(getString(R.string.detail_address_invalid_length_tips));
        } else {
            result = true;
        }
        return result;
    }

    private boolean isAddressChanged() {
        // True if any one of the four values differs from its snapshot. The region is compared
        // using the label's concatenated text.
        return !originalRegion.equals(regionText.getText().toString())
                || !originalPhone.equals(phoneInput.getText().toString())
                || !originalConsignee.equals(consigneeInput.getText().toString())
                || !originalStreet.equals(detailInput.getText().toString());
    }

    private void fillAddress(AddressDTO addressDTO) {
        province = addressDTO.getProvince();
        city = addressDTO.getCity();
        district = addressDTO.getDistrict();
        regionText.setText(province + city + district);
        regionText.setTextColor(FragmentTags.getColor(R.color.color_22));
        consigneeInput.setText(addressDTO.getRealName());
        phoneInput.setText(addressDTO.getMobile());
        detailInput.setText(addressDTO.getStreet());
        // When the saved address has no mobile but the session user has a phone, that phone is
        // filled in and becomes the original phone value.
        if (TextUtils.isEmpty(addressDTO.getMobile()) && !TextUtils.isEmpty(SessionManager.getInstance().getUser().getPhone())) {
            originalPhone = SessionManager.getInstance().getUser().getPhone();
            phoneInput.setText(originalPhone);
        }
    }

}
