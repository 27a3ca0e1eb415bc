/*
 * Lets the user enter a new delivery address, or edit one passed in the launching intent as JSON,
 * and sends it to the server through RetrofitService. The country, state and city spinners form a
 * cascade. Picking a country fetches its states, and picking a state fetches its cities. Each
 * response swaps in a fresh list and adapter with a prompt row at position 0. The selection
 * listeners copy the chosen row's id into countryId, stateId and cityId, which checkValidations
 * reads before addUpdateAddressDetails builds the request. In update mode, the country, state and
 * city responses each reselect the stored id, and that selection triggers the next fetch down the
 * chain.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dev.fiflaany.R
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.models.AddressModel
import com.dev.fiflaany.models.CityListModel
import com.dev.fiflaany.models.CountryListModel
import com.dev.fiflaany.models.StateListModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.dev.fiflaany.utils.ValidateInputs
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps all form state in fields shared by the spinner listeners and the network callbacks. Every
 * request goes through Retrofit's enqueue, which delivers callbacks on the Android main thread, so
 * these fields are only touched from that thread.
 */
class AddNewAddressActivity : AppCompatActivity() {

    /**
     * Read from the intent. When true, a successful save only finishes this screen; otherwise
     * AddressListActivity is started first.
     */
    private var isFromAddressList = false
    /**
     * True when editing an existing address. The request then carries addressId, and the state and
     * city responses try to reselect the address's stored ids.
     */
    private var isUpdateAddress = false
    /**
     * Count passed as "address_size"; onCreate hides the default-address switch row when it is 0.
     */
    private var totalAddresses = 0
    private lateinit var dialogLoader: DialogLoader
    lateinit var sessionManager: SessionManager
    /**
     * Address being edited, parsed with Gson from the "address" extra. It stays null when that
     * extra is absent.
     */
    private var address: AddressModel? = null
    /**
     * Server id of the edited address, copied in setAddressDetails and sent as addressId only in
     * update mode.
     */
    private var addressId = 0
    /**
     * Ids of the chosen rows, written by the spinner listeners and by setAddressDetails.
     * checkValidations treats 0 as nothing chosen.
     */
    private var countryId = 0
    private var stateId = 0
    private var cityId = 0
    /**
     * Dialing code sent as mobileCode. It stays empty until a code row is selected or
     * setAddressDetails copies a stored one, and checkValidations refuses an empty value.
     */
    private var countryCode = ""

    lateinit var context: Context
    /**
     * Each list backs the adapter declared below it, and the callbacks always replace a list and
     * its adapter together. The country, state and city lists begin with a prompt row, so list
     * index equals spinner position.
     */
    private var countryCodesList: ArrayList<String> = ArrayList()
    private var countryList: ArrayList<CountryListModel> = ArrayList()
    private var stateList: ArrayList<StateListModel> = ArrayList()
    private var cityList: ArrayList<CityListModel> = ArrayList()
    private lateinit var countryCodeAdapter: ArrayAdapter<String>
    private lateinit var countryAdapter: ArrayAdapter<CountryListModel>
    private lateinit var stateSpinnerAdapter: ArrayAdapter<StateListModel>
    private lateinit var citySpinnerAdapter: ArrayAdapter<CityListModel>

    /**
     * Setup runs in a fixed order: intent data first, then the four spinners with their listeners,
     * then the saved address, then the network loads whose callbacks rely on all of those being in
     * place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_address)

        context = this
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(context)

        getDataFromIntent()

        initCountryCodeSpinner()
        initCountrySpinner()
        initStateSpinner()
        initCitySpinner()

        // Fills the form and the saved ids before any list loads, so the list responses can find
        // those ids and reselect their rows.
        if (isUpdateAddress && address != null) {
            setAddressDetails()
        }


        // Both requests are queued at once and may finish in either order; each callback only
        // touches its own spinner.
        getCountryCodes()
        getCountryList()

        // Runs after setAddressDetails, so with totalAddresses 0 the switch row ends up hidden
        // even when editing.
        if (totalAddresses == 0) {
            findViewById<LinearLayout>(R.id.ll_switch).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_switch).visibility = View.VISIBLE
        }

        // Back press
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Tapping anywhere on a row checks its radio button; the listeners below then clear the
        // other button.
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_home).isChecked = true
        }
        findViewById<LinearLayout>(R.id.ll_office).setOnClickListener {
            findViewById<RadioButton>(R.id.rb_office).isChecked = true
        }

        // The two buttons are kept mutually exclusive by hand: checking one clears the other, so
        // at most one is checked when the form is submitted.
        findViewById<RadioButton>(R.id.rb_home).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rb_office).isChecked = false
            }
        }

        findViewById<RadioButton>(R.id.rb_office).setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                findViewById<RadioButton>(R.id.rb_home).isChecked = false
            }
        }

        // The confirm button only starts validation; the request is sent from checkValidations
        // once every check passes.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            checkValidations()
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure. Text fields get an inline
     * error and focus, while spinner and type problems get a toast, so the user sees one problem
     * at a time. Only when every check passes does it call addUpdateAddressDetails.
     */
    private fun checkValidations() {
// Name
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString().trim())) {
            findViewById<EditText>(R.id.et_name).error =
                getString(R.string.enter_name)
            findViewById<EditText>(R.id.et_name).requestFocus()
        }
// Address
        else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_address).text.toString().trim())) {
            findViewById<EditText>(R.id.et_address).error =
                getString(R.string.enter_valid_address)
            findViewById<EditText>(R.id.et_address).requestFocus()
        }
// Landmark
        else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_landmark).text.toString().trim())) {
            findViewById<EditText>(R.id.et_landmark).error =
                getString(R.string.enter_landmark)
            findViewById<EditText>(R.id.et_landmark).requestFocus()
        }
// Pincode
        else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_pincode).text.toString().trim())) {
            findViewById<EditText>(R.id.et_pincode).error =
                getString(R.string.enter_pincode)
            findViewById<EditText>(R.id.et_pincode).requestFocus()
        } else if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_pincode).text.toString()
                .trim())
            && !ValidateInputs.isValidNumber(
                findViewById<EditText>(R.id.et_pincode).text.toString().trim()
            )
        ) {
            // Reached only when the pincode is non-empty but ValidateInputs.isValidNumber rejects
            // it.
            findViewById<EditText>(R.id.et_pincode).error =
                getString(R.string.enter_valid_pincode)
            findViewById<EditText>(R.id.et_pincode).requestFocus()
        }
// Country
        else if (countryId == 0) {
            // Spinners have no inline error, so a missing country, state or city is reported by
            // toast. The checks follow the cascade order: country, then state, then city.
            Toast.makeText(
                context, getString(R.string.select_country_address),
                Toast.LENGTH_SHORT
            ).show()
        }
// State
        else if (stateId == 0) {
            Toast.makeText(
                context, getString(R.string.select_state_address),
                Toast.LENGTH_SHORT
            ).show()
        }
// City
        else if (cityId == 0) {
            Toast.makeText(
                context, getString(R.string.select_city_address),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Country Code
        else if (TextUtils.isEmpty(countryCode)) {
            // countryCode is filled by the code spinner listener or from the saved address, so it
            // is empty only when neither has supplied a value.
            Toast.makeText(
                context, getString(R.string.select_country_code),
                Toast.LENGTH_SHORT
            ).show()
        }
        // Check Phone Number
        else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone_no).text.toString().trim()))
        {
            findViewById<EditText>(R.id.et_phone_no).error =
                resources.getString(R.string.enter_phone_number)
            findViewById<EditText>(R.id.et_phone_no).requestFocus()
        } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone_no).text.toString().trim())
            || findViewById<EditText>(R.id.et_phone_no).text.toString().trim().length < 6
            || findViewById<EditText>(R.id.et_phone_no).text.toString().trim().length > 16
        )
        {
            // Length is measured after trimming. For example, "12345" (5 characters) fails here,
            // while 6 to 16 characters pass on to the digit check below.
            findViewById<EditText>(R.id.et_phone_no).error =
                resources.getString(R.string.enter_valid_phone_number)
            findViewById<EditText>(R.id.et_phone_no).requestFocus()
        } else if (!ValidateInputs.isValidNumber(
                findViewById<EditText>(R.id.et_phone_no).text.toString().trim()
            )
        )
        {
            // Reached when the trimmed number has an allowed length but
            // ValidateInputs.isValidNumber rejects it.
            findViewById<EditText>(R.id.et_phone_no).error =
                resources.getString(R.string.enter_valid_phone_number)
            findViewById<EditText>(R.id.et_phone_no).requestFocus()
        }

// Address Type
        else if (!findViewById<RadioButton>(R.id.rb_home).isChecked &&
            !findViewById<RadioButton>(R.id.rb_office).isChecked
        ) {
            // The radio listeners keep at most one button checked, so passing this check means
            // exactly one type is chosen.
            Toast.makeText(context, getString(R.string.select_adress_type), Toast.LENGTH_SHORT)
                .show()
        } else {
            addUpdateAddressDetails()
        }
    }

    /**
     * Shows a one-entry list until getCountryCodes replaces both the list and the adapter with the
     * server's codes. Unlike the other spinners, this list has no prompt row, so every position is
     * a real code.
     */
    private fun initCountryCodeSpinner() {
        countryCodesList = ArrayList()
        // "+91" is also the code getCountryCodes selects for new addresses, so the visible default
        // stays the same once the server list loads, as long as the server offers it.
        countryCodesList.add("+91")

        countryCodeAdapter = ArrayAdapter<String>(
            context,
            R.layout.view_country_code_spinner_item, countryCodesList
        )
        countryCodeAdapter.setDropDownViewResource(
            R.layout.spinner_country_code_list
        )
        findViewById<Spinner>(R.id.country_code_spinner).adapter =
            countryCodeAdapter
        findViewById<Spinner>(R.id.country_code_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?, position: Int,
                    id: Long
                ) {
                    // Rows after position 0 are drawn black, and position 0 keeps the layout's
                    // default color. The cast relies on the selected item view being a TextView.
                    if (position > 0 && view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        );
                    }
                    // The callbacks replace this list together with the adapter, so position always
                    // refers to the rows the spinner shows.
                    if (!countryCodesList.isEmpty())
                        countryCode = countryCodesList[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

    }

    /**
     * Starts with only the prompt row, so the spinner has something to show before getCountryList
     * answers. The listener set here stays attached to the spinner when later adapters are swapped
     * in.
     */
    private fun initCountrySpinner() {
        countryList = ArrayList()
        countryList.add(CountryListModel("Select Country"))

        countryAdapter = ArrayAdapter<CountryListModel>(
            context,
            R.layout.view_spinner_item, countryList
        )
        countryAdapter.setDropDownViewResource(
            R.layout.spinner_list
        )
        findViewById<Spinner>(R.id.country_spinner).adapter =
            countryAdapter
        findViewById<Spinner>(R.id.country_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?, position: Int,
                    id: Long
                ) {
                    if (position > 0 && view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        );
                    }
                    // Every selection, including the prompt row, overwrites countryId. Choosing a
                    // country does not itself clear stateId or cityId.
                    if (!countryList.isEmpty()) {
                        countryId = countryList[position].id
                        if (countryId > 0)
                            // getStateList is asynchronous; until its response arrives, the state
                            // spinner still shows the previous list.
                            getStateList(countryId)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }


    /**
     * Same pattern as the country spinner, one level down: a prompt-only list until getStateList
     * responds.
     */
    private fun initStateSpinner() {
        stateList = ArrayList()
        stateList.add(StateListModel("Select State"))

        stateSpinnerAdapter = ArrayAdapter<StateListModel>(
            context,
            R.layout.view_spinner_item, stateList
        )
        stateSpinnerAdapter.setDropDownViewResource(
            R.layout.spinner_list
        )
        findViewById<Spinner>(R.id.state_spinner).adapter =
            stateSpinnerAdapter
        findViewById<Spinner>(R.id.state_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?, position: Int,
                    id: Long
                ) {
                    if (position > 0 && view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        );
                    }
                    // stateId is overwritten on every selection. Only an id above 0 fetches that
                    // state's cities.
                    if (!stateList.isEmpty()) {
                        stateId = stateList[position].id
                        if (stateId > 0) {
                            getCityList(stateId)
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }



    }

    /**
     * Last level of the cascade: selecting a city only records cityId and starts no request.
     */
    private fun initCitySpinner() {
        cityList = ArrayList()
        cityList.add(CityListModel("Select City"))
        citySpinnerAdapter =
            ArrayAdapter<CityListModel>(
                context,
                R.layout.view_spinner_item, cityList
            )
        citySpinnerAdapter.setDropDownViewResource(
            R.layout.spinner_list
        )
        findViewById<Spinner>(R.id.city_spinner).adapter =
            citySpinnerAdapter
        findViewById<Spinner>(R.id.city_spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?, view: View?, position: Int,
                    id: Long
                ) {
                    if (position > 0 && view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(context, R.color.black)
                        );
                    }
                    if (!cityList.isEmpty()) {
                        cityId = cityList[position].id
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }


    }

    /**
     * Missing extras leave the defaults: getBoolean returns false and getInt returns 0, and
     * address stays null.
     */
    private fun getDataFromIntent() {
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                isUpdateAddress = bundle.getBoolean("isUpdateAddress")
                isFromAddressList = bundle.getBoolean("isFromAddressList")
                totalAddresses = bundle.getInt("address_size")
                // The address travels as a JSON string and is parsed into AddressModel with Gson.
                if (bundle.getString("address") != null) {
                    val gson = Gson()
                    address = gson.fromJson(
                        bundle.getString("address"),
                        AddressModel::class.java
                    )
                }
            }
        }

    }

    /**
     * Callers must check that address is non-null first, because it is unwrapped with !!. The ids
     * are copied into the fields before any list arrives, and the list callbacks later match them
     * to spinner rows.
     */
    private fun setAddressDetails() {

        // Shows the default switch for edits, although onCreate hides it again afterward when
        // totalAddresses is 0.
        findViewById<LinearLayout>(R.id.ll_switch).visibility = View.VISIBLE

        val addressModel: AddressModel = address!!
        addressId = addressModel.id

        // Without a stored code, countryCode is left as it is here, and a value comes later from
        // the code spinner listener.
        if (addressModel.mobile_c_code != null) {
            countryCode = addressModel.mobile_c_code!!
        }

        countryId = addressModel.country_id
        stateId = addressModel.state_id
        cityId = addressModel.city_id
        findViewById<EditText>(R.id.et_name).setText(addressModel.address_name)
        findViewById<EditText>(R.id.et_pincode).setText(addressModel.zipcode)
        findViewById<EditText>(R.id.et_address).setText(addressModel.address)
        findViewById<EditText>(R.id.et_landmark).setText(addressModel.landmark)
        findViewById<EditText>(R.id.et_phone_no).setText(addressModel.mobile)
        // Any non-empty type other than home, compared ignoring case, checks the office button:
        // "HOME" checks home, while "work" checks office. An empty type leaves both buttons
        // unchecked, so validation will ask for a type.
        if (!TextUtils.isEmpty(addressModel.type)) {
            if ("home".equals(addressModel.type, true)) {
                findViewById<RadioButton>(R.id.rb_home).isChecked = true
            } else {
                findViewById<RadioButton>(R.id.rb_office).isChecked = true
            }
        }

        // is_default is an integer flag; only the value 1 turns the switch on.
        findViewById<Switch>(R.id.switch_default_address).isChecked =
            addressModel.is_default == 1
    }


    /**
     * One request serves both adding and editing, and the presence of addressId tells them apart.
     * With no network it shows a toast and sends nothing.
     */
    private fun addUpdateAddressDetails() {
        if (Utils.isNetworkAvailable(
                context
            )
        ) {
            // The confirm button is disabled and dimmed to half opacity while the request runs, so
            // a second tap cannot send a duplicate. Both callbacks restore it.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_confirm).isEnabled = false
            findViewById<TextView>(R.id.tv_confirm).alpha = 0.5f
            val service: RetrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            val params = JsonObject()
            // addressId is added only in update mode; without it, the request stands for a new
            // address.
            if (isUpdateAddress) {
                params.addProperty("addressId", addressId)
            }
            params.addProperty(
                "address",
                findViewById<EditText>(R.id.et_address).text.toString().trim()
            )
            params.addProperty(
                "addressName",
                findViewById<EditText>(R.id.et_name).text.toString().trim()
            )
            params.addProperty(
                "addressMobile",
                findViewById<EditText>(R.id.et_phone_no).text.toString().trim()
            )
            params.addProperty(
                "landmark",
                findViewById<EditText>(R.id.et_landmark).text.toString().trim()
            )
            params.addProperty(
                "pincode",
                findViewById<EditText>(R.id.et_pincode).text.toString().trim()
            )
            // The ids come from the fields, not the views, so they hold whatever the listeners or
            // setAddressDetails last wrote.
            params.addProperty("countryId", countryId)
            params.addProperty("stateId", stateId)
            params.addProperty("cityId", cityId)
            params.addProperty("mobileCode", countryCode)
            // The switch is sent as 1 or 0, the same integer form that setAddressDetails reads
            // from is_default.
            params.addProperty(
                "defaultAddress",
                if (findViewById<Switch>(R.id.switch_default_address).isChecked) 1 else 0
            )
            // When called from checkValidations, one of the two buttons is checked, so home or
            // office is sent.
            if (findViewById<RadioButton>(R.id.rb_home).isChecked) {
                params.addProperty("addressType", "home")
            } else if (findViewById<RadioButton>(R.id.rb_office).isChecked) {
                params.addProperty("addressType", "office")
            } else {
                params.addProperty("addressType", "")
            }

            // The call runs in the background, and its callbacks update the views on the main
            // thread.
            service.addUpdateAddress(params).enqueue(object : Callback<JsonObject> {
                override fun onFailure(
                    call: Call<JsonObject>,
                    t: Throwable
                ) {
                    // A transport failure only logs the error and restores the button; the user
                    // sees no message.
                    Utils.printLog("AddAddress", "addUpdateAddress: onFailure")
                    t.printStackTrace()
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                    findViewById<TextView>(R.id.tv_confirm).alpha = 1.0f
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Utils.printLog("AddAddress", "addUpdateAddress: onResponse")
                    // Retrofit gives a body only for successful responses, and this code also
                    // requires status 200. Any other successful code only re-enables the button.
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            // When this screen was opened from the address list, finishing returns
                            // to that list; otherwise the list screen is started before this one
                            // closes.
                            if (!isFromAddressList) {
                                val intent = Intent(context, AddressListActivity::class.java)
                                startActivity(intent)
                            }
                            finish()
                        }
                    } else if (response.errorBody() != null) {
                        // The error body is read once with string() and turned into a message by
                        // Utils.checkErrorMessage for the dialog.
                        Utils.showErrorDialog(
                            context, Utils.checkErrorMessage(
                                response.errorBody()!!
                                    .string()
                            )
                        )
                    }
                    // Runs on every response, including after finish(), which only schedules the
                    // activity to close.
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                    findViewById<TextView>(R.id.tv_confirm).alpha = 1.0f
                }
            })
        } else
            Utils.showToast(
                context,
                getString(R.string.no_network_connected)
            )
    }

    /**
     * Loads the countries, swaps in a new list and adapter with the prompt row first, and then
     * selects a starting row. A failed request is only logged.
     */
    private fun getCountryList() {
        if (Utils.isNetworkAvailable(
                context
            )
        ) {

            val service: RetrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            service.getCountryList().enqueue(
                object : Callback<JsonObject?> {
                    override fun onFailure(
                        call: Call<JsonObject?>,
                        t: Throwable
                    ) {
                        Utils.printLog("Address", "getCountryList: onFailure")
                    }

                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        Utils.printLog("Address", "getCountryList: onResponse")
                        if (response.body() != null) {
                            // The Gson body is turned back into text and reparsed with org.json,
                            // so the type of response_data can be checked before Gson maps it to
                            // models.
                            val jsonResponse = JSONObject(
                                response.body().toString()
                            )
                            if (Utils.contains(
                                    jsonResponse,
                                    "response_data"
                                )
                            ) {
                                val response_data =
                                    jsonResponse["response_data"]
                                // Only an array replaces the list; any other response_data leaves
                                // the current list and adapter untouched.
                                if (response_data is JSONArray) {
                                    val type =
                                        object : TypeToken<ArrayList<CountryListModel?>?>() {}.type
                                    // The prompt row is added first so that server entry n lands
                                    // at spinner position n+1. For example, the first country from
                                    // the server sits at position 1.
                                    countryList = ArrayList()
                                    countryList.add(CountryListModel("Select Country"))
                                    countryList.addAll(
                                        Gson().fromJson(
                                            response_data.toString(),
                                            type
                                        )
                                    )

                                    // A new adapter is built because the old one still wraps the
                                    // previous list object, which countryList no longer refers to.
                                    countryAdapter =
                                        ArrayAdapter(
                                            context,
                                            R.layout.view_spinner_item, countryList
                                        )
                                    countryAdapter.setDropDownViewResource(
                                        R.layout.spinner_list
                                    )
                                    findViewById<Spinner>(R.id.country_spinner).adapter =
                                        countryAdapter

                                }
                            }
                        } else if (response.errorBody() != null) {
                            Utils.showErrorDialog(
                                context, Utils.checkErrorMessage(
                                    response.errorBody()?.string()
                                )
                            )
                        }

                        // This also runs after an error or a non-array response, searching
                        // whatever list is current. New addresses default to the row named India,
                        // compared ignoring case, and edits look for the stored country_id.
                        if (!countryList.isEmpty()) {
                            for (i in countryList.indices) {
                                if (!isUpdateAddress) {
                                    if (countryList[i].name.equals("India", true)) {
                                        findViewById<Spinner>(R.id.country_spinner).setSelection(i)
                                        break
                                    }
                                } else {
                                    if (address != null) {
                                        if (countryList[i].id == address?.country_id) {
                                            // countryId is set directly instead of waiting for the
                                            // listener. The listener then runs for this row and
                                            // calls getStateList, which starts the state step of
                                            // the restore.
                                            countryId = address!!.country_id
                                            findViewById<Spinner>(R.id.country_spinner).setSelection(
                                                i
                                            )
                                            break
                                        }
                                    }
                                }
                            }

                        }

                    }
                })

        } else Utils.showToast(
            context,
            resources.getString(R.string.no_network_connected)
        )
    }

    /**
     * The countryId parameter shadows the field of the same name. The request is built from the
     * parameter, which the country listener passes from the field.
     */
    private fun getStateList(countryId: Int) {
        if (Utils.isNetworkAvailable(context)) {
            val service: RetrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            val params = JsonObject()
            params.addProperty("countryId", countryId)


            service.getStateList(params).enqueue(object : Callback<JsonObject?> {
                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Utils.printLog("Address", "getStateList: onFailure")
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog("Address", "getStateList: onResponse")
                    if (response.body() != null) {
                        val jsonResponse = JSONObject(
                            response.body().toString()
                        )
                        if (Utils.contains(
                                jsonResponse,
                                "response_data"
                            )
                        ) {
                            val response_data =
                                jsonResponse["response_data"]
                            // Only an array replaces the states. The prompt row goes first again,
                            // so list index and spinner position stay equal.
                            if (response_data is JSONArray) {
                                val type = object : TypeToken<ArrayList<StateListModel?>?>() {}.type
                                stateList = ArrayList()
                                stateList.add(StateListModel("Select State"))
                                stateList.addAll(
                                    Gson().fromJson(
                                        response_data.toString(),
                                        type
                                    )
                                )
                                stateSpinnerAdapter = ArrayAdapter(
                                    context, R.layout.view_spinner_item,
                                    stateList
                                )
                                stateSpinnerAdapter.setDropDownViewResource(
                                    R.layout.spinner_list
                                )
                                findViewById<Spinner>(R.id.state_spinner).adapter =
                                    stateSpinnerAdapter

                            }
                        }
                    } else if (response.errorBody() != null) {
                        // State and city errors are shown through Utils.showAlertDialog, while the
                        // country and code requests use Utils.showErrorDialog.
                        Utils.showAlertDialog(
                            context, Utils.checkErrorMessage(
                                response.errorBody()!!.string()
                            )
                        )
                    }

                    // Only edits reselect a state. In add mode the new adapter starts on the
                    // prompt row, so the user must choose again. If the stored state_id is not in
                    // the new list, no row is reselected.
                    if (!stateList.isEmpty() && isUpdateAddress) {
                        for (i in stateList.indices) {
                            if (address != null) {
                                if (stateList[i].id == address!!.state_id) {
                                    stateId = address!!.state_id
                                    findViewById<Spinner>(R.id.state_spinner).setSelection(i)
                                    break
                                }
                            }
                        }
                    }
                }
            })
        } else Utils.showToast(
            context,
            resources.getString(R.string.no_network_connected)
        )
    }

    /**
     * Last fetch of the cascade, keyed by the stateId parameter, which shadows the field of the
     * same name.
     */
    private fun getCityList(stateId: Int) {
        if (Utils.isNetworkAvailable(context)) {
            val service: RetrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            val params = JsonObject()
            params.addProperty("stateId", stateId)

            service.getCityList(params).enqueue(object : Callback<JsonObject?> {
                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Utils.printLog("Address", "getCityList: onFailure")
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog("Address", "getCityList: onResponse")
                    if (response.body() != null) {
                        val jsonResponse = JSONObject(
                            response.body().toString()
                        )
                        if (Utils.contains(
                                jsonResponse,
                                "response_data"
                            )
                        ) {
                            val response_data =
                                jsonResponse["response_data"]
                            if (response_data is JSONArray) {
                                val type = object : TypeToken<ArrayList<CityListModel?>?>() {}.type
                                // The prompt row goes first, matching the layout of the country
                                // and state lists.
                                cityList = ArrayList()
                                cityList.add(CityListModel("Select City"))
                                cityList.addAll(
                                    Gson().fromJson(
                                        response_data.toString(),
                                        type
                                    )
                                )

                                citySpinnerAdapter = ArrayAdapter(
                                    context,
                                    R.layout.view_spinner_item, cityList
                                )
                                citySpinnerAdapter.setDropDownViewResource(
                                    R.layout.spinner_list
                                )
                                findViewById<Spinner>(R.id.city_spinner).adapter =
                                    citySpinnerAdapter
                            }
                        }
                    } else if (response.errorBody() != null) {
                        Utils.showAlertDialog(
                            context, Utils.checkErrorMessage(
                                response.errorBody()!!.string()
                            )
                        )
                    }

                    // Same restore rule as for states: only edits reselect, matching by city_id.
                    // cityId is assigned as soon as the row is found.
                    if (!cityList.isEmpty() && isUpdateAddress) {
                        for (i in cityList.indices) {
                            if (address != null) {
                                if (cityList[i].id == address!!.city_id) {
                                    cityId = address!!.city_id
                                    findViewById<Spinner>(R.id.city_spinner).setSelection(i)
                                    break
                                }
                            }
                        }
                    }
                }
            })
        } else Utils.showToast(
            context,
            resources.getString(R.string.no_network_connected)
        )
    }

    /**
     * Fetches the dialing codes. Unlike the other requests here, the Retrofit instance is built
     * without the session's auth token.
     */
    private fun getCountryCodes() {
        if (Utils.isNetworkAvailable(context)) {
            val service: RetrofitService =
                RetrofitExtra.getRetroAuthInstance("").create(
                    RetrofitService::class.java
                )
            service.getCountryCodeList().enqueue(object : Callback<JsonObject?> {
                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Utils.printLog(
                        "Add Address",
                        "getCountryCodeList : onFailure"
                    )
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog(
                        "Add Address",
                        "getCountryCodeList : onResponse"
                    )
                    if (response.body() != null) {
                        val jsonResponse = JSONObject(
                            response.body().toString()
                        )
                        if (Utils.contains(
                                jsonResponse,
                                "response_data"
                            )
                        ) {
                            val response_data =
                                jsonResponse["response_data"]
                            // Only an array replaces the codes. An empty array gives an empty
                            // spinner, and because the listener ignores empty lists, countryCode
                            // keeps whatever it held.
                            if (response_data is JSONArray) {
                                val type =
                                    object : TypeToken<ArrayList<String?>?>() {}.type
                                // There is no prompt row here, so server entry n is spinner
                                // position n.
                                countryCodesList = ArrayList()
                                countryCodesList.addAll(
                                    Gson().fromJson(
                                        response_data.toString(),
                                        type
                                    )
                                )
                                countryCodeAdapter =
                                    ArrayAdapter<String>(
                                        context,
                                        R.layout.view_country_code_spinner_item,
                                        countryCodesList
                                    )
                                countryCodeAdapter.setDropDownViewResource(
                                    R.layout.spinner_country_code_list
                                )
                                findViewById<Spinner>(R.id.country_code_spinner).adapter =
                                    countryCodeAdapter
                            }
                        }
                    } else if (response.errorBody() != null) {
                        Utils.showErrorDialog(
                            context, Utils.checkErrorMessage(
                                response.errorBody()?.string()
                            )
                        )
                    }

                    // Editing selects the address's stored code ("+91" when it has none), adding
                    // selects "+91", when the server list contains it. Otherwise the spinner stays
                    // on the first code.
                    if (!countryCodesList.isEmpty()) {
                        for (i in countryCodesList.indices) {
                            if (isUpdateAddress) {
                                if (countryCodesList[i].equals(address?.mobile_c_code ?: "+91", true)) {
                                    findViewById<Spinner>(R.id.country_code_spinner).setSelection(i)
                                    break
                                }
                            } else {
                                if (countryCodesList[i].equals("+91", true)) {
                                    findViewById<Spinner>(R.id.country_code_spinner).setSelection(i)
                                    break
                                }
                            }
                        }
                    }

                }
            })
        } else Utils.showToast(
            context,
            resources.getString(R.string.no_network_connected)
        )
    }

    /**
     * Marks the loaded address as the default by its id. address must be non-null, because it is
     * unwrapped with !!. A successful response changes nothing on screen, while an error body is
     * shown in a dialog.
     */
    private fun setDefaultAddress() {
        if (Utils.isNetworkAvailable(
                context
            )
        ) {
            val service: RetrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            service.setDefaultAddress(address!!.id).enqueue(object : Callback<JsonObject?> {
                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Utils.printLog(
                        "Add Address",
                        "setDefaultAddress: onFailure"
                    )
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog(
                        "Add Address",
                        "setDefaultAddress: onResponse"
                    )
                    if (response.body() != null) {
                        val jsonResponse = response.body().toString()
                        val statusCode = response.code()
                    } else if (response.errorBody() != null) {
                        Utils.showErrorDialog(
                            context, Utils.checkErrorMessage(
                                response.errorBody()!!
                                    .string()
                            )
                        )
                    }

                }
            })
        } else Utils.showToast(
           context,
            resources.getString(R.string.no_network_connected)
        )
    }

}
