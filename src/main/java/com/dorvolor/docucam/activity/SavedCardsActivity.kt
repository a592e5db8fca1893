/*
 * Shows the saved payment cards of the user whose id is in Preferences and lets them delete the
 * card marked as selected. onCreate binds the views through findView and, if the network is up,
 * posts a fetch whose response fills myCardlist, marks the first card as selected and binds the
 * list to a SavedCardAdapter. Deleting goes from the delete icon through a confirm dialog to a
 * delete request, whose success clears the list and fetches again. Most responses also return an
 * auth token that replaces the stored one, and the next request's headers read it back from
 * Preferences.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.adapter.SavedCardAdapter
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.Card_NewBean

import org.json.JSONObject

/**
 * Acts as its own click listener for the back and delete icons. The views stay null until onCreate
 * has called findView, and the network callbacks dereference them with !!, so that order must
 * hold.
 */
class SavedCardsActivity : BaseNewActivity() ,View.OnClickListener{

    var ivBack : ImageView?= null
    var ivDelete : ImageView?= null
    var llNoDataFound : LinearLayout ?= null
    var rvSavedCards : RecyclerView ?= null
    private var cardAdapter : SavedCardAdapter ?= null
    /**
     * Each adapter built here is given this list, so any change to it must be followed by a notify
     * call. The fetch only appends to it, so a reload must clear it first.
     */
    private var myCardlist : ArrayList<Card_NewBean> = ArrayList()
    /**
     * Set to this in onCreate. Every !! on it assumes that assignment has already run.
     */
    private var activity : Activity? = null

    companion object{
        private var TAG = "SavedCardsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_savedcards)
        activity = this
        findView()
        // With no connection, no request is made and the list stays empty. The no-data view also
        // stays hidden, because findView hides it.
        if (Utils.isNetworkAvailable(activity,true,false)){
            retrive_save_card_clone()
        }else{
            Utils.showAlert(activity!!, getString(R.string.app_name),
                getString(R.string.network_alert))
        }
    }
    private fun findView(){
        ivBack = findViewById(R.id.ivBack)
        ivDelete = findViewById(R.id.ivDelete)
        llNoDataFound = findViewById(R.id.llNoDataFound)
        rvSavedCards = findViewById(R.id.rvSavedCards)
        // Tells the RecyclerView that changes to its items never change its own size.
        rvSavedCards!!.setHasFixedSize(true)
        rvSavedCards!!.setLayoutManager(LinearLayoutManager(activity))
        // Hidden until a response decides between the list and the empty state.
        llNoDataFound!!.visibility = View.GONE
        ivBack!!.setOnClickListener(this)
        ivDelete!!.setOnClickListener(this)
    }

    private fun retrive_save_card_clone() {
        // Both the success and error listeners hide this dialog first, so it closes on success, on
        // a parse failure and on a network error.
        BaseNewActivity.ShowProgressDialog(activity!!,getString(R.string.retrieving_card_list))
        val request = object : StringRequest(Request.Method.POST,
            Constants.RETRIVE_SAVE_CARD_LIST_CLONE,object : Response.Listener<String> {
                // Overwritten on each response, and only read within that same response.
                internal var error_msg: String? = null

                override fun onResponse(response: String) {
                Log.e("!_@@ Save Card Resp:>", "" + response)
                BaseNewActivity.hideProgressDialog()
                try {
                    val jsonobject = JSONObject(response)
                    // A missing or non-boolean flag throws here, so the catch below shows the
                    // network alert and no view is changed.
                    val error = jsonobject.getBoolean(Constants.ERROR)
                    error_msg = jsonobject.getString(Constants.ERROR_MSG)
                    // A token-not-found message shows the session alert, and a missing-param
                    // message shows the network alert. Any other message means the response
                    // carries a new token, which replaces the stored one. The flag is still read
                    // after either alert, so an error response also switches to the no-data view.
                    if (error_msg!!.contains(Constants.TOKEN_NOT_FOUND)) {
                        Utils.ShowAlertToken(activity!!,
                            getString(R.string.app_name), Constants.SESSION)
                    } else if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name),
                            getString(R.string.alert_network))
                    } else {
                        // If the token key is absent, this throws before the card array is read,
                        // so no card is added.
                        val authtoken = jsonobject.getString(Constants.AUTHTOKEN)
                        Preferences.authtoken = authtoken
                    }
                    if (!error){
                        // A missing key in any card object throws JSONException and ends the loop.
                        // Cards parsed before it stay in myCardlist, but the views and adapter are
                        // left unchanged and the catch below shows the network alert.
                        val resultSet = jsonobject.getJSONArray("card_detail")
                        var n = 0
                        val length = resultSet.length()
                        while (n < length) {
                            val records_temp = resultSet.getJSONObject(n)
                            val card_new_bean = Card_NewBean()
                            val address_city = records_temp.getString("city")
                            val address_country = records_temp.getString("country")
                            val address_state = records_temp.getString("state")
                            val address_line1 = records_temp.getString("addressline1")
                            val address_line2 = records_temp.getString("addressline2")
                            val address_postal_code = records_temp.getString("postalcode")
                            val email = records_temp.getString("email")
                            val name = records_temp.getString("name")
                            val phone = records_temp.getString("phone")
                            val card_brand = records_temp.getString("brand")
                            val exp_month = records_temp.getString("exp_month")
                            val exp_year = records_temp.getString("exp_year")
                            val card_number = records_temp.getString("card_number")
                            val wallet = records_temp.getString("wallet")
                            val created = records_temp.getString("created")
                            val customerid = records_temp.getString("customerid")
                            val type = records_temp.getString("payment_type")
                            card_new_bean.address_city = address_city
                            card_new_bean.address_country = address_country
                            card_new_bean.address_state = address_state
                            card_new_bean.address_line1 = address_line1
                            card_new_bean.address_line2 = address_line2
                            card_new_bean.address_postal_code = address_postal_code
                            card_new_bean.email = email
                            card_new_bean.name = name
                            card_new_bean.phone = phone
                            card_new_bean.card_brand = card_brand
                            card_new_bean.exp_month = exp_month
                            card_new_bean.exp_year = exp_year
                            card_new_bean.card_number = card_number
                            card_new_bean.created = created
                            card_new_bean.customer_id = customerid
                            card_new_bean.type = type
                            card_new_bean.wallet = wallet
                            // Only index 0 starts out selected. For three cards the flags are
                            // true, false, false, and the delete icon acts on whichever cards hold
                            // the flag when it is tapped.
                            if (n == 0) {
                                card_new_bean.isRadioSelected = true
                            } else {
                                card_new_bean.isRadioSelected = false
                            }
                            myCardlist.add(card_new_bean)
                            n++
                        }
                        // An empty card_detail array with the flag false ends here in the same
                        // state as an error response: the no-data view is shown and the list and
                        // delete icon are hidden.
                        if (myCardlist.size > 0) {
                            llNoDataFound!!.visibility = View.GONE
                            rvSavedCards!!.visibility = View.VISIBLE
                            ivDelete!!.visibility = View.VISIBLE
                            // A new adapter is built on each successful fetch and set on the
                            // RecyclerView, instead of the old one being updated.
                            cardAdapter = SavedCardAdapter(activity!!, myCardlist)
                            rvSavedCards!!.adapter = cardAdapter
                            cardAdapter!!.notifyDataSetChanged()
                        } else {
                            llNoDataFound!!.visibility = View.VISIBLE
                            rvSavedCards!!.visibility = View.GONE
                            ivDelete!!.visibility = View.GONE
                        }
                    }else{
                        // An error response never touches myCardlist, so whatever it held before
                        // stays in it.
                        llNoDataFound!!.visibility = View.VISIBLE
                        rvSavedCards!!.visibility = View.GONE
                        ivDelete!!.visibility = View.GONE
                    }
                }
            catch (e: Exception) {
                // Catches malformed JSON and missing keys as well as failures in the alert and
                // view calls above.
                e.printStackTrace()
                Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
            }
                }
            },
            Response.ErrorListener{
                    // Reached on a timeout or a failed HTTP response. The retry policy below
                    // allows no retry, so one failure lands here at once.
                    error ->
                BaseNewActivity.hideProgressDialog()
                Utils.showAlert(activity!!, getString(R.string.app_name),
                    getString(R.string.alert_network))
            }
        ){
                // Called when the request is sent, so it picks up a token that a previous response
                // stored. authkey and authtoken must be non-null, or the !! throws.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers[Constants.AUTHKEY] = Preferences.authkey!!
                    headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                    Log.e(TAG, "!_@@ Header :${headers.keys}")
                    return headers
                }
                public override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    // A null user id throws here, before anything is sent.
                    params["user_id"] = Preferences.userid!!
                    Log.e("!_@@ Params :", "" + params)
                    return params
                }
        }
        val queue = DocucamApplication.getRequestQueue()
        // Empties the cache of this queue before the request is added, so no stored response is
        // served for it.
        queue.cache.clear()
        // Sets a 60000 ms timeout, zero retries and a backoff multiplier of 1.0, so the POST is
        // sent once and waits up to a minute.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(request)
    }
    /**
     * Takes the customer id of the selected card and sends it with the user id. On success, it
     * reloads the list through retrive_save_card_clone.
     */
    private fun delete_save_card(customer_id :String) {
        BaseNewActivity.ShowProgressDialog(activity!!,getString(R.string.please_wait))
        val request = object : StringRequest(Request.Method.POST, Constants.URL_POST_DELETE_STRIPE_CARD_DETAILS,
            object : Response.Listener<String> {
                var error_msg: String? = null

                @SuppressLint("LongLogTag")
                override fun onResponse(response: String) {
                Log.e("!_@@ Delete Save Card Resp:>", "" + response)
                BaseNewActivity.hideProgressDialog()
                try {
                    val jsonobject = JSONObject(response)
                    val error = jsonobject.getString(Constants.ERROR)
                    val error_msg = jsonobject.getString(Constants.ERROR_MSG)
                    // Uses the same token and missing-param handling as the fetch, so a successful
                    // reply also replaces the stored token.
                    if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {
                        Utils.ShowAlertToken(activity!!,
                            getString(R.string.app_name), Constants.SESSION)
                    } else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name),
                            getString(R.string.alert_network))
                    } else {
                        val authtoken = jsonobject.getString(Constants.AUTHTOKEN)
                        Preferences.authtoken = authtoken
                    }
                    // The flag is compared as text, so only the exact string "false" counts as
                    // success. Any other value shows error_msg to the user, unless a token or
                    // missing-param message already has its alert above.
                    if (error == "false") {
                        ApplicationHelper.showToast(activity, "Your card has been deleted successfully")
                        // The list is cleared before the refetch because retrive_save_card_clone
                        // appends to myCardlist. Without this, every card would appear twice. The
                        // adapter shares the list, so it is told at once.
                        myCardlist.clear()
                        cardAdapter?.notifyDataSetChanged()
                        // When offline at this point, the list stays cleared. The views are not
                        // switched to the no-data state, so the empty list and the delete icon
                        // stay visible.
                        if (Utils.isNetworkAvailable(activity, true, false)) {
                            retrive_save_card_clone()
                        } else {
                            Utils.showAlert(activity!!, getString(R.string.app_name),
                                getString(R.string.network_alert))
                        }
                    } else if (!error_msg.contains(Constants.TOKEN_NOT_FOUND) && !error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                        // The server's own message is shown as it came, with no mapping to a local
                        // string.
                        Utils.showAlert(activity!!, getString(R.string.app_name), error_msg)
                    }
                } catch (e: Exception) {
                    // A parse failure here is only logged. The user sees the progress dialog close
                    // and nothing else.
                    e.printStackTrace()
                    Log.e("error..", ": $e")
                }
                }
            }, Response.ErrorListener { error ->
            BaseNewActivity.hideProgressDialog()
            Utils.showAlert(activity!!, getString(R.string.app_name),
                getString(R.string.alert_network))
        }) {
            // Reads the same stored key and token as the fetch does, and it has the same non-null
            // requirement.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :${headers.keys}")

                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params[Constants.TXTUSERID] =
                    java.lang.String.valueOf(Preferences.userid)
                params[Constants.STRIPE_CUSTOMER_ID] = customer_id
                Log.e("!_@@ Parms :", "" + params)

                return params
            }
        }
        val requestQueue = DocucamApplication.getRequestQueue()
        requestQueue.cache.clear()
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        requestQueue.add(request)
    }
    // Fills the list with sample cards
    private fun setStaticData(){
        var first = Card_NewBean()
        first.card_number = "************4242"
        first.exp_month = "02"
        first.exp_year = "2021"
        first.card_brand = "visa"
        first.isRadioSelected = true
        myCardlist.add(first)
        var second: Card_NewBean = Card_NewBean()
        second.card_number = "************4242"
        second.exp_month = "03"
        second.exp_year = "2022"
        second.card_brand = "mastercard"
        second.isRadioSelected = false
        myCardlist.add(second)
        var third: Card_NewBean = Card_NewBean()
        third.card_number = "************4242"
        third.exp_month = "02"
        third.exp_year = "2025"
        third.card_brand = "visa"
        third.isRadioSelected = false
        myCardlist.add(third)
        var fourhth: Card_NewBean = Card_NewBean()
        fourhth.card_number = "************4242"
        fourhth.exp_month = "02"
        fourhth.exp_year = "2026"
        fourhth.card_brand = "visa"
        fourhth.isRadioSelected = false
        myCardlist.add(fourhth)
        var fifth: Card_NewBean = Card_NewBean()
        fifth.card_number = "************4242"
        fifth.exp_month = "02"
        fifth.exp_year = "2027"
        fifth.card_brand = "visa"
        fifth.isRadioSelected = false
        myCardlist.add(fifth)
        var six: Card_NewBean = Card_NewBean()
        six.card_number = "************4242"
        six.exp_month = "02"
        six.exp_year = "2028"
        six.card_brand = "visa"
        six.isRadioSelected = false
        myCardlist.add(six)
        var seven: Card_NewBean = Card_NewBean()
        seven.card_number = "************4242"
        seven.exp_month = "02"
        seven.exp_year = "2029"
        seven.card_brand = "visa"
        seven.isRadioSelected = false
        myCardlist.add(seven)
        // Binds the sample list the same way a fetched list is bound, but leaves the visibility of
        // every view as it was.
        cardAdapter = SavedCardAdapter(activity!!, myCardlist)
        rvSavedCards!!.adapter = cardAdapter
        cardAdapter!!.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // Assumes the click always comes with a view. Ids other than the two icons do nothing.
        when(v!!.id){
            R.id.ivBack ->{
                finish()
            }
            R.id.ivDelete ->{
                val counts = myCardlist.size
                // Every card whose flag is set opens its own confirm dialog. With one selected
                // card, one dialog appears, and with none, the tap does nothing.
                for (i in 0 until counts) {
                    if (myCardlist[i].isRadioSelected==true) {
                        Log.e(TAG, ":::>>>if enter..." + myCardlist[i].exp_year)
                        // The id is passed through toString before it is sent as the customer
                        // parameter of the delete request.
                        showDialogToDelete(myCardlist[i].customer_id.toString())
                    } else {
                        Log.e(TAG, ":::>>>else enter..." + myCardlist[i].exp_year)
                    }
                }
            }
        }
    }
    /**
     * Shows a confirm dialog for the given customer id. The network is checked when OK is pressed,
     * not when the dialog opens, so losing the connection in between gives the network alert
     * instead of a request.
     */
    fun showDialogToDelete(customer_id: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.sure_to_delete))
        builder.setPositiveButton(getString(android.R.string.ok), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    // Only the confirm button starts the delete. Its result and the reload that
                    // follows arrive through delete_save_card's listeners.
                    delete_save_card(customer_id)
                } else {
                    Utils.showAlert(activity!!,
                        getString(R.string.app_name),
                        getString(R.string.network_alert)
                    )
                }
            }
        })

        builder.setNegativeButton(getString(android.R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                // Closes the dialog with no request sent, and the list and each card's flag are
                // left as they were.
                dialogInterface.dismiss()
            }
        })
        val alert = builder.create()
        alert.show()
    }

}
