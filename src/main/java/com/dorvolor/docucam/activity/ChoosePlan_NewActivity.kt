/*
 * Loads the user's subscription plans from the server and shows each one as a swipeable page with
 * dot indicators, where the user can buy, upgrade, downgrade or unsubscribe. onCreate reads the
 * launch extras, then sends one POST that fills planList and attaches the adapter. Each page
 * either opens Payment_NewActivity with the chosen plan or asks for confirmation and posts a
 * cancel request. After a successful cancel it returns to Home_NewActivity. Every server response
 * may replace the stored auth token in Preferences, and the plan response also stores the
 * subscription id that the cancel request later sends.
 */
package com.dorvolor.docucam.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.toolbox.StringRequest
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Constants.AUTHKEY
import com.dorvolor.docucam.common.Constants.AUTHTOKEN
import com.dorvolor.docucam.common.Constants.ERROR
import com.dorvolor.docucam.common.Constants.ERROR_MSG
import com.dorvolor.docucam.common.Constants.KEY_DATA
import com.dorvolor.docucam.common.Constants.PLAN_LIST
import com.dorvolor.docucam.common.Constants.REQUEST_PARAM_MISSING
import com.dorvolor.docucam.common.Constants.SESSION
import com.dorvolor.docucam.common.Constants.TOKEN_NOT_FOUND
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.ChoosePlan_NewBean

import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class ChoosePlan_NewActivity :BaseNewActivity(), View.OnClickListener{
    private var viewpager: ViewPager? = null
    private lateinit var ll : LinearLayout
    private var tabDots: TabLayout? = null
    /**
     * Filled only by the plan-list response and never cleared. The adapter holds this same list,
     * and the buy-button handlers index it with the pager's current item.
     */
    private val planList = ArrayList<ChoosePlan_NewBean>()
    /**
     * Holds the "choose_plan" extra. Only the value "video_detail" makes findView read the video
     * extras and makes the buy handler forward them to the payment screen.
     */
    private var video_screen: String? = null
    private var filePath: String? = null
    private var video_name: String? = null
    private var image_path: String? = null
    private var video_reference_id: String? = null
    private var video_additional_note: String? = null
    private var video_tags: String? = null
    private var video_auto_generate_id: String? = null
    private var mAdapter: ViewPagerAdapter? = null
    private lateinit var ivBack : ImageView
    private var flag: Int = 0
    /**
     * A fresh instance is assigned at the start of each parsed row, so every entry added to
     * planList is a separate object even though this field is reused.
     */
    private var bean: ChoosePlan_NewBean? = null
    /**
     * Assigned anew by each instantiateItem call, so it holds the button of whichever page the
     * pager built last. cancel_plan changes the text of that button.
     */
    private var btnBuyPlan: Button? = null
    /**
     * Set in onCreate to this screen. Every callback here dereferences it with !!, so it must be
     * set before any request is sent.
     */
    private var activity: Activity? = null

    /**
     * Runs in this order: store the activity reference, bind views and read extras, then request
     * plans. If there is no network, no request is sent and the pager stays empty behind the
     * alert.
     */
    @SuppressLint("LongLogTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_plan)
        activity = this
        findView()
        if (Utils.isNetworkAvailable(activity,true,false)) {
            retriveStripPlan()
        }else { Utils.showAlert(activity!!,getString(R.string.app_name), getString(R.string.network_alert)) }
    }

    @SuppressLint("LongLogTag")
    fun findView(){
        viewpager = findViewById(R.id.vpPager)
        ll= findViewById(R.id.ll)
        tabDots = findViewById(R.id.tabDots)
        ivBack=findViewById(R.id.ivBack)
        ivBack.setOnClickListener(this)
        // getStringExtra gives null when the extra is absent, and in Kotlin null == "video_detail"
        // is false, so the video fields then stay null.
        video_screen=intent.getStringExtra("choose_plan")
        if (video_screen == "video_detail") {
            filePath = intent.getStringExtra("video_url")
            image_path = intent.getStringExtra("video_image")
            video_name = intent.getStringExtra("video_name")
            video_reference_id=intent.getStringExtra("video_reference_id")
            video_auto_generate_id=intent.getStringExtra("video_auto_generate_id")
            video_tags=intent.getStringExtra("video_tags")
            video_additional_note=intent.getStringExtra("video_additional_note")
            Log.e(TAG, "video_url" + filePath + "video_name" + video_name+ "ref id"+video_reference_id +"auto generate id"+video_auto_generate_id+ "tags"+video_tags+"note"+video_additional_note+"image_path"+image_path)
        }
    }
     /**
      * Only the back icon is registered with this listener. Any other id falls through and does
      * nothing.
      */
     override fun onClick(v: View) {
        when (v.id) {
        R.id.ivBack ->{
            finish()
        }
         else ->{}
    }
    }

    @SuppressLint("LongLogTag")
    private fun retriveStripPlan() {
        BaseNewActivity.ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val requestQueue = DocucamApplication.getRequestQueue()
        val stringRequest = object : StringRequest(Request.Method.POST, PLAN_LIST,
                Response.Listener<String> { response ->

                    Log.e("!_@@ Stripe Plan Resp:>", "" + response)
                    // The progress dialog is hidden before parsing, so an exception during parsing
                    // still leaves the screen usable.
                    BaseNewActivity.hideProgressDialog()
                    try {
                        val jsonObject = JSONObject(response)
                        val error = jsonObject.getBoolean(ERROR)
                        val errorMsg = jsonObject.getString(ERROR_MSG)
                        // The error message is matched by substring. A token-not-found message
                        // shows the session alert and a missing-parameter message shows the
                        // network alert. Any other message counts as normal, and the response must
                        // then carry a new auth token, which is saved for the next request.
                        if (errorMsg.contains(TOKEN_NOT_FOUND)) {
                            Utils.ShowAlertToken(activity!!, getString(R.string.app_name), SESSION)
                        } else if (errorMsg.contains(REQUEST_PARAM_MISSING)) {
                            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                        } else {
                            val authtoken = jsonObject.getString(AUTHTOKEN)
                            Preferences.authtoken = authtoken
                        }

                        // Plans are parsed only when the server reports no error. A malformed or
                        // missing field throws into the catch below, which leaves the pager empty
                        // and shows the network alert.
                        if (!error) {
                            // getJSONArray throws if the data key is missing, and the catch then
                            // shows the network alert with no pages built.
                            val mainData = jsonObject.getJSONArray(KEY_DATA)
                            for (i in 0 until mainData.length()) {
                                bean = ChoosePlan_NewBean()
                                val plan = mainData.getJSONObject(i)

                                // Every getString below throws when its key is absent, including
                                // keys whose values are never stored. A single missing field in
                                // any plan stops the whole list from being shown.
                                val plan_id=plan.getString("plan_id")
                                val plan_name=plan.getString("plan_name")
                                val plan_desc=plan.getString("plandesc")
                                val remaining_storage=plan.getString("remaining_storage")
                                val used_storage=plan.getString("used_storage")
                                val active_status_db=plan.getString("active_status_db")
                                val plan_active=plan.getString("plan_active")
                                val plan_aggregate_usage=plan.getString("plan_aggregate_usage")
                                val  plan_amount=plan.getString("plan_amount")
                                val  plan_billing_scheme=plan.getString("plan_billing_scheme")

                                val  plan_created=plan.getString("plan_created")
                                val  plan_currency=plan.getString("plan_currency")
                                val  plan_interval=plan.getString("plan_interval")
                                val  plan_interval_count=plan.getString("plan_interval_count")
                                val  plan_livemode=plan.getString("plan_livemode")
                                val  plan_expire_date=plan.getString("plan_expire_date")
                                // Metadata is optional per plan. When it is present, all four keys
                                // are required, and each line gets a filled-circle bullet and a
                                // space in front. When it is absent, the four texts become empty
                                // strings.
                                if (plan.has("plan_metadata")){
                                    val  plan_metadata=plan.getJSONObject("plan_metadata")
                                    val  keyone=plan_metadata.getString("keyone")
                                    val  keytwo=plan_metadata.getString("keytwo")
                                    val  keythree=plan_metadata.getString("keythree")
                                    val  keyfour=plan_metadata.getString("keyfour")
                                    bean!!.text1= "\u25CF "+keyone
                                    bean!!.text2= "\u25CF "+keytwo
                                    bean!!.text3= "\u25CF "+keythree
                                    bean!!.text4= "\u25CF "+keyfour
                                }else{
                                    bean!!.text1= ""
                                    bean!!.text2= ""
                                    bean!!.text3= ""
                                    bean!!.text4= ""
                                }

                                val  plan_nickname=plan.getString("plan_nickname")
                                val  plan_product=plan.getString("plan_product")
                                val  plan_tiers=plan.getString("plan_tiers")
                                val  plan_tiers_mode=plan.getString("plan_tiers_mode")
                                val  plan_transform_usage=plan.getString("plan_transform_usage")
                                val  plan_trial_period_days=plan.getString("plan_trial_period_days")
                                val  plan_usage_type=plan.getString("plan_usage_type")
                                val  subscription_id=plan.getString("subscription_id")

                                bean!!.plan_id = plan_id
                                bean!!.plan_name = plan_name
                                bean!!.plan_desc = plan_desc
                                bean!!.plan_amount = plan_amount
                                bean!!.remaining_storage= remaining_storage
                                bean!!.used_storage= used_storage
                                bean!!.plan_expire_date= plan_expire_date
                                bean!!.plan_nickname= plan_nickname
                                bean!!.active_status_db= active_status_db

                                // Only a row whose status is exactly "activated" gets
                                // active_plan_name and subscription_id copied onto its bean, and
                                // these feed the unsubscribe page text.
                                if (active_status_db =="activated"){
                                    flag =1
                                    bean!!.active_plan_name = plan_name
                                    bean!!.subscription_id = subscription_id
                                }
                                // Any row with a non-empty subscription id overwrites the stored
                                // id, so the last such row wins. For example, ids "a" then "b"
                                // leave "b" stored for cancel_plan.
                                if (subscription_id !=""){
                                    Preferences.subscribtionId=subscription_id
                                    Log.e(TAG,"subscription_id"+bean!!.subscription_id)
                                }

                                Log.e(TAG, "amount" + plan_amount)
                                planList.add(bean!!)
                            }

                            //====VIEWPAGER Adapter=====
                            mAdapter = ViewPagerAdapter(activity!!, planList)
                            viewpager!!.setAdapter(mAdapter)
                            // Passing true keeps the dots in step with the adapter, giving one dot
                            // per plan page.
                            tabDots!!.setupWithViewPager(viewpager, true)


                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e("error..", ": " + e)
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    }
                },
                Response.ErrorListener { error ->
                    Log.e("Errorlist", error.toString())
                    BaseNewActivity.hideProgressDialog()
                   Utils.showAlert(activity!!,getString(R.string.app_name), getString(R.string.alert_network))
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                // Both header values are dereferenced with !!, so a null authkey or authtoken in
                // Preferences throws while Volley builds the request.
                headers[AUTHKEY] = Preferences.authkey!!
                headers[AUTHTOKEN] = Preferences.authtoken!!

                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["txtuserid"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }
        // Allows 60,000 ms for the response and zero retries, so one failed attempt goes straight
        // to the error listener.
        val policy: RetryPolicy = DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        stringRequest.setRetryPolicy(policy)
        requestQueue.add(stringRequest)

    }
    /**
     * Declared inner so that it can read the activity's pager, planList, video extras and shared
     * buy button.
     */
    inner class ViewPagerAdapter(private val mContext: Context, private val planlist: ArrayList<ChoosePlan_NewBean>) : PagerAdapter() {
        private var mLayoutInflater: LayoutInflater?= null
        private var bean: ChoosePlan_NewBean? = null
        private var tvStorageTitle: TextView? = null
        private var tvText1: TextView?=null
        private var tvText2: TextView?=null
        private var tvText3: TextView?=null
        private var tvText4: TextView? = null
        private var tvPrice: TextView? = null
        /**
         * Set at click time from the pager's current item, not from the position the page was
         * built for.
         */
        private var pos: Int = 0
        private var tvText5: TextView? = null
        private var total_price: String?= null

        /**
         * The cast requires row_choose_plan's root view to be a LinearLayout. Any other root type
         * throws ClassCastException when the pager removes a page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as LinearLayout)
        }

        override fun getCount(): Int {
            return planlist.size
        }

        @SuppressLint("ResourceAsColor", "LongLogTag")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(mContext).inflate(R.layout.row_choose_plan, container, false)
            tvStorageTitle = view.findViewById(R.id.tvStorageTitle)
            tvText1=view.findViewById(R.id.tvText1)
            tvText2=view.findViewById(R.id.tvText2)
            tvText3=view.findViewById(R.id.tvText3)
            tvText4=view.findViewById(R.id.tvText4)
            tvPrice=view.findViewById(R.id.tvPrice)
            tvText5=view.findViewById(R.id.tvText5)
            btnBuyPlan=view.findViewById(R.id.btnBuyPlan)

            bean = planlist.get(position)
            Log.e(TAG,"Position >>>>>>>>"+viewpager!!.currentItem)

            tvStorageTitle!!.setText(bean!!.plan_name)
            tvText2!!.setText(bean!!.text2)
            tvText3!!.setText(bean!!.text3)
            tvText4!!.setText(bean!!.text4)
            // plan_amount must be a whole-number string, or toInt throws and this page is never
            // built. The value is treated as cents: "999" becomes 9.99 and is formatted as "$9.99"
            // in US currency.
            val amount= bean!!.plan_amount.toString().toInt()
            val fmt = NumberFormat.getCurrencyInstance(Locale.US)
            total_price = fmt.format(amount / 100.0)
            Log.e(TAG,"amount"+amount +"  >>"+total_price)
            // The formatted price is stored on the bean so the buy handler can read it from
            // planList when it sends it to the payment screen.
            bean!!.total_price=total_price
            tvPrice!!.setText(bean!!.total_price)

            val planName=bean!!.plan_name
            // Strips every non-digit from the plan name. For example, "PRO 1000 GB" gives "1000",
            // which is then compared with "1000" below.
            val result = planName!!.replace("[^0-9]".toRegex(), "")
            // A status of exactly "subscribe" marks a plan that can be bought. Every other status,
            // including "activated", falls through to the unsubscribe layout.
            if (bean!!.active_status_db == "subscribe"){
                btnBuyPlan!!.text="Buy This Plan"
                tvText5!!.visibility= View.GONE
                tvText1!!.setText(bean!!.text1)

                btnBuyPlan!!.background=resources.getDrawable(R.drawable.button_plan)

                Log.e(TAG,"::>>>numberOnly: "+result)

                // Only when Preferences.planActive is "1" does the button text change. A plan
                // whose digits are "1000" shows Upgrade, and every other plan shows Downgrade.
                // cancel_plan sets planActive to "0", which removes these labels.
                if (Preferences.planActive!=null && Preferences.planActive== "1"){
                    if (result == "1000"){
                        btnBuyPlan!!.text = "Upgrade"

                    }else{
                        btnBuyPlan!!.text = "Downgrade"
                    }
                }

                // The comparison is exact and case-sensitive. Only a plan named "CORPORATE" loses
                // its button and shows "Coming Soon" instead of a price.
                if (bean!!.plan_name == "CORPORATE" ){
                    btnBuyPlan!!.visibility= View.GONE
                    tvPrice!!.text="Coming Soon"
                } else{
                    Log.e(TAG,"subscription_id"+bean!!.subscription_id)
                    btnBuyPlan!!.setOnClickListener(View.OnClickListener {
                        pos= viewpager!!.currentItem
                        Log.e(TAG,"Storage Title >>>>>>>>"+planList.get(pos).storageTitle)
                        // Both branches open Payment_NewActivity with the plan id, name, formatted
                        // price and raw amount. The video branch also tags the launch
                        // "video_detail" and forwards the seven video extras read in findView,
                        // while the other branch tags it "choose_plan".
                        if (video_screen =="video_detail"){
                            val intent = Intent(activity, Payment_NewActivity::class.java)
                                intent.putExtra("payment_activity", "video_detail")
                                intent.putExtra("video_url", filePath)
                                intent.putExtra("video_image", image_path)
                                intent.putExtra("video_name",video_name)
                                intent.putExtra("video_reference_id",video_reference_id)
                                intent.putExtra("video_auto_generate_id",video_auto_generate_id)
                                intent.putExtra("video_tags",video_tags)
                                intent.putExtra("video_additional_note",video_additional_note)
                                intent.putExtra("plan_id",planList.get(pos).plan_id)
                                intent.putExtra("plan_name",planList.get(pos).plan_name)
                                intent.putExtra("total_price",planList.get(pos).total_price)
                            intent.putExtra("plan_amount",planList.get(pos).plan_amount)
                                startActivity(intent)
                                Log.e(TAG,"total amount"+planList.get(pos).plan_amount +"  >>"+total_price +">>."+planList.get(pos).total_price)
                        }else{
                            val intent = Intent(activity, Payment_NewActivity::class.java)
                            intent.putExtra("payment_activity", "choose_plan")
                            intent.putExtra("plan_id",planList.get(pos).plan_id)
                            intent.putExtra("plan_name",planList.get(pos).plan_name)
                            intent.putExtra("total_price",planList.get(pos).total_price)
                            intent.putExtra("plan_amount",planList.get(pos).plan_amount)
                            Log.e(TAG,"total amount"+planList.get(pos).plan_amount +"  >>"+total_price +">>."+planList.get(pos).total_price)
                            startActivity(intent)
                        }
                    })
                }
            }else{
                // This page belongs to a plan the user already holds, so it shows usage and expiry
                // in tvText5, hides tvText1 and turns the button into a cancel action.
                btnBuyPlan!!.text="Unsubscribe Plan"
                btnBuyPlan!!.setTextColor(resources.getColor(R.color.colorWhite))
                // active_plan_name is set only when the row's status is "activated".
                // For any other non-"subscribe" status it stays unset and the text shows whatever
                // the bean defaults to.
                tvText5!!.text = bean!!.used_storage + " of " + bean!!.active_plan_name + " used" + "\n" + "Expires on: " + bean!!.plan_expire_date
                btnBuyPlan!!.background=resources.getDrawable(R.drawable.edt_black_border)
                tvText1!!.visibility=View.GONE
                // The click opens a confirmation first. cancel_plan runs only after the user
                // confirms.
                btnBuyPlan!!.setOnClickListener(View.OnClickListener {
                    Log.e(TAG,"subscription_id"+bean!!.subscription_id)
                    showDialog()
                })
            }
            container.addView(view)
            return view
        }
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
    }
    /**
     * Posts to CANCEL_PLAN with the stored subscription id, user id, device config and device
     * type. On success it resets the purchase state and shows the server's message. Network
     * failures show an alert and pass the request URL and the sent parameters to
     * crashlogwithStringdata.
     */
    private fun cancel_plan() {
        BaseNewActivity.ShowProgressDialog(activity!!,getString(R.string.please_wait))
        // A one-slot array lets getParams, which Volley calls later, store the sent parameters
        // where the error listener can read them.
        val post_params = arrayOfNulls<String>(1)
        val requestQueue = DocucamApplication.getRequestQueue()
        val stringRequest = object : StringRequest(Request.Method.POST, Constants.CANCEL_PLAN, Response.Listener<String> { response ->
            Log.e("!_@@ cancel plan Resp:>", "" + response)
            BaseNewActivity.hideProgressDialog()
            try {
                val jsonObject = JSONObject(response)
                val error = jsonObject.getBoolean(ERROR)
                val errorMsg = jsonObject.getString(ERROR_MSG)
                if (errorMsg.contains(TOKEN_NOT_FOUND)) {
                    Utils.ShowAlertToken(activity!!, getString(R.string.app_name), SESSION)
                } else if (errorMsg.contains(REQUEST_PARAM_MISSING)) {
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                } else {
                    val authtoken = jsonObject.getString(AUTHTOKEN)
                    Preferences.authtoken = authtoken
                }
                // On success the button shows "Buy This Plan" again and planActive becomes "0".
                // The message dialog then leads back to Home_NewActivity.
                if (!error) {
                    btnBuyPlan!!.text = "Buy This Plan"
                    Preferences.planActive = "0"
                    Log.e("error..", ": "+Preferences.planActive)
                    showDialog(errorMsg)
                } else if (!errorMsg.contains(TOKEN_NOT_FOUND) && !errorMsg.contains(REQUEST_PARAM_MISSING)) {
                    Utils.showAlert(activity!!,getString(R.string.app_name), errorMsg)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                Log.e("error..", ": " + e)
            }
        }, Response.ErrorListener { error ->
            Log.e("Errorlist", error.toString())
            BaseNewActivity.hideProgressDialog()
            Utils.showAlert(activity!!,getString(R.string.app_name), getString(R.string.alert_network))
            // If getParams never ran, post_params[0] is still null and toString gives the text
            // "null".
            BaseNewActivity().crashlogwithStringdata(activity!!, Constants.CANCEL_PLAN, post_params[0].toString())
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = HashMap()
                headers[AUTHKEY] = Preferences.authkey!!
                headers[AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                // The subscription id comes from the plan-list parse. If no row had one, the !!
                // throws while Volley builds the parameters.
                params["subscription_id"] =Preferences.subscribtionId!!

                params["user_id"] = Preferences.userid!!
                val deviceConfig = ApplicationHelper.getDevice_Config(activity)
                params["device_config"] = deviceConfig
                params["device_type"] = "Android"
                Log.e("!_@@ Parms :", "" + params)
                // Captures the exact parameters being sent so that a failed request can be logged
                // with them.
                post_params[0]=params.toString()
                Log.e("!_@@ Parms :", "" + params+"\n\n\npost_params:  "+ post_params)
                return params
            }
        }
        val policy: RetryPolicy = DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        stringRequest.setRetryPolicy(policy)
        requestQueue.add(stringRequest)
    }
    /**
     * Asks the user to confirm the cancellation. Confirm starts cancel_plan, and dismiss only
     * closes the dialog, so nothing is sent.
     */
    private fun showDialog() {
        val builder= AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.sure_to_cancel_plan))
        builder.setPositiveButton(getString(R.string.confirm),DialogInterface.OnClickListener{ dialog, which->
            cancel_plan()
        })
        builder.setNegativeButton(getString(R.string.dismiss),DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        })
        val dialog: AlertDialog =builder.create()
        dialog.show()
    }
    /**
     * Called with the server's message after a successful cancel. OK opens Home_NewActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an existing Home in the task,
     * and then finishes this screen.
     */
    private fun showDialog(plan_name:String){
        val builder= AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(plan_name)
        // There is only a positive button, but the dialog stays cancelable by default. Pressing
        // back closes it without going home, and the screen stays open.
        builder.setPositiveButton(getString(android.R.string.ok), DialogInterface.OnClickListener{ dialog, which->
            val intent= Intent(activity,Home_NewActivity::class.java)
            intent.flags= Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        })
        val dialog: AlertDialog =builder.create()
        dialog.show()
    }
    /**
     * Log tag shared by most log calls in the activity and its adapter.
     */
    companion object {
        private var TAG = "ChoosePlanActivity"
    }

}
