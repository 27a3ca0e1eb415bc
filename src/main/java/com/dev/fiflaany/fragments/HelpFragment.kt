/*
 * Shows a help screen with two tabs: contact details and a FAQ list, both filled by authenticated
 * Retrofit calls started once the view exists. onCreateView finds views in the fragment's own
 * layout and toolbar views in the host activity, and swaps the shared MainActivity drawer toggle
 * for a back arrow, which onDestroy reverts. onViewCreated starts the contact request, wires the
 * tabs, selects the contact tab by simulating a click, binds the contact actions and then asks for
 * the FAQ list. Each response handler stops when the view is gone, fills text views or the
 * adapter, and hides the shared progress bar. onResume restyles the activity toolbar for this
 * screen.
 */
package com.dev.fiflaany.fragments

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.adapters.FaqListAdapter
import com.dev.fiflaany.models.FaqListModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every view is lateinit, so none may be touched before onCreateView assigns it; the toolbar ones
 * belong to the activity and keep whatever state this fragment leaves on them.
 */
class HelpFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    private lateinit var helpRootView: View
    private lateinit var ivAppLogo: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var ivWishList: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var ivCall: ImageView
    private lateinit var ivWhatsApp: ImageView
    private lateinit var ivGmail: ImageView
    private lateinit var txToolBar: TextView
    private lateinit var tvCartCount: TextView
    private lateinit var llContactUs: LinearLayout
    private lateinit var llFaq: LinearLayout
    private lateinit var llItemContactUs: LinearLayout
    private lateinit var llItemFaq: LinearLayout
    private lateinit var viewContactUs: View
    private lateinit var viewFaq: View
    private lateinit var tvCall: TextView
    private lateinit var tvEmail: TextView
    private lateinit var tvWhatsApp: TextView
    private lateinit var tvAddress: TextView
    private lateinit var llCall: LinearLayout
    private lateinit var llEmail: LinearLayout
    private lateinit var llWhatsApp: LinearLayout
    private lateinit var llAddress: LinearLayout
    private lateinit var rvFaq: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var faqListAdapter: FaqListAdapter

    /**
     * The same list instance is handed to each new FaqListAdapter and is emptied at the start of
     * every getFaqList call.
     */
    private var faqList = ArrayList<FaqListModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("ARG_PARAM1")
            param2 = it.getString("ARG_PARAM2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        helpRootView = inflater.inflate(R.layout.fragment_help, container, false)
        // These lookups go through the activity rather than helpRootView, because the toolbar,
        // search, wish list, cart and count views live in the activity's layout.
        txToolBar = requireActivity().findViewById(R.id.tx_tool_bar)
        // The back arrow replaces the drawer icon for as long as this fragment exists; onDestroy
        // switches both back.
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(false)
        MainActivity.ivToolBarBack.visibility = View.VISIBLE
        ivAppLogo = requireActivity().findViewById(R.id.iv_app_logo)
        ivSearch = requireActivity().findViewById(R.id.iv_search)
        ivWishList = requireActivity().findViewById(R.id.iv_wish_list)
        ivCart = requireActivity().findViewById(R.id.iv_cart)
        ivCall = helpRootView.findViewById(R.id.iv_call)
        ivWhatsApp = helpRootView.findViewById(R.id.iv_whatsapp)
        ivGmail = helpRootView.findViewById(R.id.iv_gmail)
        tvCartCount = requireActivity().findViewById(R.id.tv_count)
        llContactUs = helpRootView.findViewById(R.id.ll_contact_us)
        llFaq = helpRootView.findViewById(R.id.ll_faq)
        llItemContactUs = helpRootView.findViewById(R.id.ll_item_contact)
        llItemFaq = helpRootView.findViewById(R.id.ll_item_faq)
        viewContactUs = helpRootView.findViewById(R.id.view_contact_us)
        viewFaq = helpRootView.findViewById(R.id.view_faq)
        tvCall = helpRootView.findViewById(R.id.tv_call)
        tvEmail = helpRootView.findViewById(R.id.tv_email)
        tvWhatsApp = helpRootView.findViewById(R.id.tv_whatsapp)
        tvAddress = helpRootView.findViewById(R.id.tv_address)
        llCall = helpRootView.findViewById(R.id.ll_call)
        llEmail = helpRootView.findViewById(R.id.ll_email)
        llWhatsApp = helpRootView.findViewById(R.id.ll_whatsapp)
        llAddress = helpRootView.findViewById(R.id.ll_address)
        rvFaq = helpRootView.findViewById(R.id.rv_faq)
        return helpRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView works here because onCreateView has already returned helpRootView.
        getContactUs()
        initClickListener()
        // The simulated click runs the contact tab listener, so initClickListener must come first
        // or the click would do nothing and both panels would keep their layout defaults.
        llContactUs.performClick()
        initContactUsDetails()
        // The layout manager is set before the request, so the adapter attached later in the
        // callback has one to lay out with.
        linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        rvFaq.layoutManager = linearLayoutManager
        getFaqList()
    }

    /**
     * The two listeners mirror each other: the chosen tab's underline takes colorPrimary, the
     * other turns white, exactly one panel is visible and the toolbar title follows.
     */
    private fun initClickListener() {
        llContactUs.setOnClickListener {
            viewContactUs.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            viewFaq.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
            llItemContactUs.visibility = View.VISIBLE
            llItemFaq.visibility = View.GONE
            txToolBar.text = getString(R.string.contact_us)
        }

        llFaq.setOnClickListener {
            viewFaq.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            viewContactUs.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.white))
            llItemContactUs.visibility = View.GONE
            llItemFaq.visibility = View.VISIBLE
            txToolBar.text = getString(R.string.faq)
        }
    }

    private fun getFaqList() {
        // Clearing first keeps a repeated call from appending a second copy of the FAQs.
        faqList.clear()
        // Offline, only a toast appears and no request is made, so the FAQ list stays empty.
        if (Utils.isNetworkAvailable(context)) {
            // The progress bar is looked up by id on each use, and the null check lets the layout
            // leave it out.
            if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }

            // When the session manager or its token is null, toString() turns it into the text
            // "null", which is then passed as the token.
            RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(requireContext())?.getAuthToken().toString())
                .create(RetrofitService::class.java).getFaqList().enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        // Left before the answer came: the view made on return asks again.
                        if (view == null) return
                        if (response.body() != null) {
                            // The Gson JsonObject is converted to an org.json JSONObject through
                            // its string form, so the Utils.contains checks can work on it.
                            val jsonObject = JSONObject(response.body().toString())
                            if (Utils.contains(jsonObject, "response_data")) {
                                val faqListArray = jsonObject.getJSONArray("response_data")
                                // The TypeToken keeps the generic list type, so Gson builds
                                // FaqListModel items; an empty array yields an empty list and an
                                // empty adapter.
                                val faqListType = object : TypeToken<ArrayList<FaqListModel?>?>() {}.type
                                val childList: ArrayList<FaqListModel> = Gson().fromJson(faqListArray.toString(), faqListType)
                                faqList.addAll(childList)
                                // requireActivity throws when the fragment is detached, so the
                                // adapter is only built while an activity is present.
                                if (activity != null) {
                                    faqListAdapter = FaqListAdapter(requireActivity(), faqList)
                                    rvFaq.adapter = faqListAdapter
                                }
                            }
                        } else if (response.errorBody() != null) {
                            // The error body is read once into a string, since a response body
                            // stream can only be consumed once, and checkErrorMessage turns it
                            // into the alert text.
                            val responseError: String = response.errorBody()!!.string()
                            Utils.showAlertDialog(context, Utils.checkErrorMessage(responseError))
                        }
                        // This runs after the success and error branches alike, including a body
                        // without response_data, so the spinner never stays on after an answer.
                        if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                    }

                    // A transport failure only hides the spinner; no message is shown.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        if (view == null) return
                        if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                    }
                })
        } else Utils.showToast(context, getString(R.string.no_network_connected))
    }

    private fun getContactUs() {
        if (Utils.isNetworkAvailable(context)) {
            // Both requests show and hide the same progress bar, so it disappears as soon as the
            // first of them finishes.
            if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }

            RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(requireContext())?.getAuthToken().toString())
                .create(RetrofitService::class.java).getWebsiteInformation().enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        // Left before the answer came: the view made on return asks again.
                        if (view == null) return
                        if (response.body() != null) {
                            val jsonObject = JSONObject(response.body().toString())
                            if (Utils.contains(jsonObject, "response_data")) {
                                // Here response_data is an object rather than an array; each of
                                // the four fields is copied only when present, otherwise its text
                                // view keeps its earlier text.
                                val responseData = jsonObject.getJSONObject("response_data")
                                if (Utils.contains(responseData, "email")) {
                                    tvEmail.text = responseData.getString("email")
                                }
                                if (Utils.contains(responseData, "mobileNumber")) {
                                    tvCall.text = responseData.getString("mobileNumber")
                                }
                                if (Utils.contains(responseData, "whatsAppNumber")) {
                                    tvWhatsApp.text = responseData.getString("whatsAppNumber")
                                }
                                if (Utils.contains(responseData, "address")) {
                                    tvAddress.text = responseData.getString("address")
                                }
                            }
                        } else if (response.errorBody() != null) {
                            val responseError: String = response.errorBody()!!.string()
                            Utils.showAlertDialog(context, Utils.checkErrorMessage(responseError))
                        }
                        if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        if (view == null) return
                        if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                    }
                })
        } else Utils.showToast(context, getString(R.string.no_network_connected))
    }

    override fun onResume() {
        super.onResume()
        // Copying the property into a local val lets the is-check smart-cast it to MainActivity.
        val activity = activity
        if (activity is MainActivity) {
            activity.selectHelpTab()
        }

        // INVISIBLE keeps the search and wish list icons' space in the toolbar, while GONE gives
        // up the logo, cart and count space entirely.
        txToolBar.visibility = View.VISIBLE
        ivSearch.visibility = View.INVISIBLE
        ivAppLogo.visibility = View.GONE
        ivWishList.visibility = View.INVISIBLE
        ivCart.visibility = View.GONE
        // This runs on every resume, naming the tab shown. After that, only the tab listeners
        // change the title.
        txToolBar.text = getString(if (llItemFaq.visibility == View.VISIBLE) R.string.faq else R.string.contact_us)
        tvCartCount.visibility = View.GONE
    }

    /**
     * Undoing the toolbar changes here, rather than in onDestroyView, ties them to the fragment's
     * whole life and not just its view.
     */
    override fun onDestroy() {
        super.onDestroy()
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(true)
        MainActivity.ivToolBarBack.visibility = View.GONE
    }

    private fun initContactUsDetails() {
        // The dial URI uses whatever number getContactUs wrote into tvCall; ACTION_DIAL only opens
        // the dialer with it and does not place the call.
        tvCall.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_USER_ACTION
            intent.data = Uri.parse("tel://" + tvCall.text.toString())
            startActivity(intent)
        }

        tvEmail.setOnClickListener {
            // The address is copied to the clipboard under the label "email" and confirmed with a
            // short toast, instead of opening a mail app.
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("email", tvEmail.text.toString())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(requireActivity(), getString(R.string.email_copied), Toast.LENGTH_SHORT).show()
        }

        // Icons and rows forward their taps to the text views, so each action keeps a single
        // handler.
        ivCall.setOnClickListener { tvCall.performClick() }
        ivGmail.setOnClickListener { tvEmail.performClick() }
        llCall.setOnClickListener { tvCall.performClick() }
        llEmail.setOnClickListener { tvEmail.performClick() }
        llWhatsApp.setOnClickListener {
            // A wa.me link opens a WhatsApp chat with the number shown, given as digits only.
            val chatUri = Uri.parse("https://wa.me/" + tvWhatsApp.text.toString().filter { it.isDigit() })
            startActivity(Intent(Intent.ACTION_VIEW, chatUri))
        }
        llAddress.setOnClickListener {
            // The google.navigation scheme asks for directions to the query text, and setPackage
            // restricts the intent to the Google Maps app.
            val gmmIntentUri = Uri.parse("google.navigation:q=" + tvAddress.text.toString())
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        }
    }
}
