/*
 * Shows a server-provided HTML page inside a WebView, choosing between two pages by the integer
 * extra "cms_type". onCreate maps the type to a toolbar title and a slug, sets up the WebView,
 * then requests the page. The Retrofit callback pulls "response_data.description" from the JSON
 * body and loads it as HTML. A progress bar is shown only while a request is in flight, and the
 * back key walks the WebView history before it closes the activity.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dev.fiflaany.R
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.Utils
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_c_m_s_page.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CMSPage : AppCompatActivity() {

    lateinit var context: Context
    /**
     * Read from the "cms_type" extra with a default of 0, so a launch without the extra shows the
     * privacy policy page.
     */
    private var cmsType: Int = 0
    /**
     * Sent as the page key of the CMS request; it is set only when cms_type is 0 or 1.
     */
    private var slug = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_c_m_s_page)
        context = this

        if (intent != null) {
            cmsType = intent.getIntExtra("cms_type", 0)
            if (cmsType == 0) {
                tx_cms_tool_bar.text = getString(R.string.privacy_policy)
                slug = "privacy-policy"
            } else if (cmsType == 1) {
                tx_cms_tool_bar.text = getString(R.string.terms_of_service)
                slug = "terms-condition"
            }
        }
        initWebView()
        iv_back.setOnClickListener {
            finish()
        }

        getCMSData(slug)
    }

    private fun initWebView() {
        webView.settings.javaScriptEnabled = true //for view the javascript site
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser, which is what fills the WebView history that onBackPressed
        // walks.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = WebChromeClient()
    }

    /**
     * Loads the CMS page content for the given slug from the server
     */
    private fun getCMSData(code: String) {
        // Without a network only a toast appears; the progress bar is never shown, so there is
        // nothing to hide afterwards.
        if (Utils.isNetworkAvailable(context)) {
            progress_bar.visibility = View.VISIBLE
            val retrofitInterface =
                RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            val call = retrofitInterface.getCMSData(code)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("CMS", "getCMSData : onFailure")
                    t.printStackTrace()
                    progress_bar.visibility = View.GONE
                    Utils.showErrorDialog(context, Utils.checkErrorMessage(null))
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Utils.printLog("CMS", "getCMSData : onResponse")
                    // Retrofit delivers this callback on the main thread, so views can be changed
                    // here. The Gson body is reparsed from its JSON text into an org.json object;
                    // if "response_data" or "description" is missing, nothing is loaded and no
                    // error is shown.
                    if (response.body() != null) {
                        val objResponse = JSONObject(response.body()!!.toString())
                        if (Utils.contains(objResponse, "response_data")) {
                            val jsonObject =
                                objResponse.getJSONObject("response_data")
                            if (Utils.contains(jsonObject, "description")) {
                                // Given as HTML text, not as a data URL, so a "#" or non-ASCII
                                // text in the page is shown as written.
                                webView.loadDataWithBaseURL(
                                    null,
                                    jsonObject.getString("description"),
                                    "text/html",
                                    "UTF-8",
                                    null
                                )
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorData = response.errorBody()?.string()
                        val errorMessage = Utils.checkErrorMessage(errorData)
                        Utils.showErrorDialog(context, errorMessage)
                    }
                    // Reached after either branch, so the spinner clears for success, error and
                    // empty responses alike.
                    progress_bar.visibility = View.GONE
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }


    /**
     * Back first steps through pages opened from links in the HTML; only when the WebView has no
     * history left does it close the activity.
     */
    override fun onBackPressed() {
        if (webView.canGoBack())
            webView.goBack()
        else
            super.onBackPressed()
    }

}
