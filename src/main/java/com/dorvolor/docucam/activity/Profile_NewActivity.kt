/*
 * Shows the signed-in user's profile and lets the user edit it, change the photo and reach account
 * screens from a bottom-sheet menu. onCreate binds the views with the text fields disabled.
 * retrive_profile then posts the user id with auth headers, fills the form from the reply, and
 * only after that calls getCountry_Codes. That call loads the spinner, selects the stored code and
 * attaches the postal-code watcher. The edit icon enables the fields; saveMode checks them in a
 * fixed order before UploadFileToServer posts the whole form, and a new camera or gallery photo
 * posts it at once.
 */
package com.dorvolor.docucam.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.dorvolor.docucam.DocucamApplication
import com.dorvolor.docucam.R
import com.dorvolor.docucam.common.ApplicationHelper
import com.dorvolor.docucam.common.Constants
import com.dorvolor.docucam.common.Preferences
import com.dorvolor.docucam.common.Utils
import com.dorvolor.docucam.model.CountryCode_NewBean

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers itself as the click listener for the header icons, the photo area and every row of the
 * bottom sheet, so onClick tells them apart only by view id.
 */
class Profile_NewActivity : BaseNewActivity(), View.OnClickListener {
    private val TAG = "Profile_NewActivity"
    private var activity: Activity? = null
    /**
     * Trimmed copies of the first name, last name, email, phone and company, filled by saveMode
     * only to run its checks; UploadFileToServer reads the EditTexts again, without trimming.
     */
    private var first_name: String? = null
    private var last_name: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var company_name: String? = null

    /**
     * Request codes for the photo pickers. PICK_FROM_CAMERA is also passed as the permission
     * request code, so onRequestPermissionsResult can recognise a CAMERA grant and reopen the
     * camera.
     */
    private val PICK_FROM_CAMERA: Int = 1
    private val PICK_FROM_GALLARY: Int = 2
    private val REMOVE_IMG: Int = 3
    private val PATH = Environment.getExternalStorageDirectory().toString() + "/Docucam/"
    /**
     * Base64 text of the last photo taken or picked, as JPEG at quality 50. It stays null until
     * onActivityResult handles a photo, and is then kept and sent with every later upload.
     */
    private var image: String? = null
    /**
     * Where the last photo is on disk: for the camera, the file written under the external storage
     * root; for the gallery, the path resolved by getRealPathFromURI.
     */
    private var imgPath: String? = null
    private var destination: File? = null
    private var bitmap: Bitmap? = null
    private var inputStreamImg: InputStream? = null
    internal var handler: Handler? = null
    private var totalSize: Long = 0
    private var uri: Uri? = null
    private var signUri: Uri? = null

    private var labelFirstname: TextView? = null
    private var labelEmail: TextView? = null
    private var labelPhone: TextView? = null
    private var labelCompanyName: TextView? = null
    private var labelAdd1: TextView? = null
    private var labelAdd2: TextView? = null
    private var labelPostalCode: TextView? = null
    private var labelCity: TextView? = null
    private var labelState: TextView? = null
    private var ivBack: ImageView? = null
    private var ivSave: ImageView? = null
    private var ivEdit: ImageView? = null
    private var ivProfile: ImageView? = null
    private var ivMenu: ImageView? = null
    private var ivCamera: CircleImageView? = null
    private var rlCamera: RelativeLayout? = null
    private var edtFirstName: EditText? = null
    private var edtLastName: EditText? = null
    private var edtEmail: EditText? = null
    private var edtCompanyName: EditText? = null
    private var spCountryCode: Spinner? = null
    private var edtPhone: EditText? = null
    private var edtaddress1: EditText? = null
    private var edtaddress2: EditText? = null
    private var edtCountry: EditText? = null
    private var edtCity: EditText? = null
    private var edtPostalcode: EditText? = null
    private var edtState: EditText? = null

    private var tvTerms: TextView? = null
    private var tvPrivacyPolicy: TextView? = null
    private var tvSignOut: TextView? = null
    private var tvSubscription: TextView? = null
    private var tvChangePassword: TextView? = null
    private var tvSavedCards: TextView? = null
    private var ibtnClose: ImageButton? = null
    /**
     * The bottom-sheet menu, built once by init_modal_bottomsheet; the onClick branches for its
     * rows dereference it, so it must exist before any of them can be tapped.
     */
    private var dialogg: BottomSheetDialog? = null
    private var cc_id: String? = null
    /**
     * Dialing code from the stored profile, set by retrive_profile. getCountry_Codes matches it to
     * pick the spinner row, and the spinner listener shows it in place of row 0 when the list does
     * not contain it. It stays null when the profile did not load.
     */
    private var country_code: String? = null
    /**
     * Filled in parallel by getCountry_Codes, so index i in cclist and in ccbeanlist describe the
     * same code; entries are only appended, and nothing here clears them.
     */
    private val cclist = ArrayList<String>()
    private val ccbeanlist = ArrayList<CountryCode_NewBean>()
    private var codeBean: CountryCode_NewBean? = null
    private var sandbox: String? = null
    private var profileimage: String? = null
    private var scrollView: ScrollView? = null

    /**
     * Order matters: findViews must bind the fields before retrive_profile's reply writes into
     * them. The menu is built within onCreate, before the user can tap ivMenu.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        activity = this
        findViews()
        // Without a network the alert is shown instead of loading the profile, and the country
        // codes are then not fetched either, since only retrive_profile starts that fetch.
        if (Utils.isNetworkAvailable(activity, true, false)) {
            retrive_profile()
        } else Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))

        init_modal_bottomsheet()
    }

    /**
     * Binds every view once. The text fields start disabled so the screen opens read-only; the
     * spinner is left enabled here, is locked by retrive_profile after a successful load, and is
     * unlocked again by editMode.
     */
    private fun findViews() {
        ivMenu = findViewById<ImageView>(R.id.ivMenu)

        rlCamera = findViewById<RelativeLayout>(R.id.rlCamera)
        ivCamera = findViewById<CircleImageView>(R.id.ivCamera)
        edtFirstName = findViewById<EditText>(R.id.edtFirstName)
        edtLastName = findViewById<EditText>(R.id.edtLastName)
        edtEmail = findViewById<EditText>(R.id.edtEmail)
        edtCompanyName = findViewById<EditText>(R.id.edtCompanyName)
        edtPhone = findViewById<EditText>(R.id.edtPhone)

        labelFirstname = findViewById<TextView>(R.id.labelFirstname)
        labelEmail = findViewById<TextView>(R.id.labelEmail)
        labelPhone = findViewById<TextView>(R.id.labelPhone)
        labelCompanyName = findViewById<TextView>(R.id.labelCompanyName)
        labelAdd1 = findViewById<TextView>(R.id.labelAdd1)
        labelAdd2 = findViewById<TextView>(R.id.labelAdd2)
        labelPostalCode = findViewById<TextView>(R.id.labelPostalCode)
        labelState = findViewById<TextView>(R.id.labelState)
        labelCity = findViewById<TextView>(R.id.labelCity)

        spCountryCode = findViewById<Spinner>(R.id.spCountryCode)
        edtaddress1 = findViewById<EditText>(R.id.edtaddress1)
        edtaddress2 = findViewById<EditText>(R.id.edtaddress2)
        edtCountry = findViewById<EditText>(R.id.edtCountry)
        edtPostalcode = findViewById<EditText>(R.id.edtPostalcode)
        edtState = findViewById<EditText>(R.id.edtState)
        edtCity = findViewById<EditText>(R.id.edtCity)
        scrollView = findViewById<ScrollView>(R.id.scrollView)

        ivBack = findViewById<ImageView>(R.id.ivBack)
        ivEdit = findViewById<ImageView>(R.id.ivEdit)
        ivSave = findViewById<ImageView>(R.id.ivSave)
        ivProfile = findViewById<ImageView>(R.id.ivProfile)

        edtFirstName!!.setEnabled(false)
        edtLastName!!.setEnabled(false)
        edtEmail!!.setEnabled(false)
        edtPhone!!.setEnabled(false)
        edtCompanyName!!.setEnabled(false)
        edtaddress1!!.setEnabled(false)
        edtaddress2!!.setEnabled(false)
        edtCountry!!.setEnabled(false)
        edtPostalcode!!.setEnabled(false)
        edtState!!.setEnabled(false)
        edtCity!!.setEnabled(false)

        ivBack!!.setOnClickListener(this)
        ivEdit!!.setOnClickListener(this)
        ivSave!!.setOnClickListener(this)
        ivMenu!!.setOnClickListener(this)
        rlCamera!!.setOnClickListener(this)
        ivCamera!!.setOnClickListener(this)
        // Runs on every selection, including the first one after the adapter is set and the one
        // setSelection makes in getCountry_Codes; it only recolours or relabels the shown row and
        // changes no field.
        spCountryCode!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The cast holds because ArrayAdapter with R.layout.spinner_item needs that layout
                // to be a TextView. The view is null when the selection is delivered before the
                // row is laid out (e.g. after a restore), and there is nothing to colour then.
                val t: TextView = view as TextView? ?: return
                // At position 0 the shown text is replaced with the profile's country_code only
                // when that code is not in the list. UploadFileToServer sends the shown text.
                if (position == 0 && !cclist.contains(country_code)) {
                    t.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary));
                    t.setText(country_code)
                } else {
                    t.setTextColor(ContextCompat.getColor(activity!!, R.color.colorPrimary));
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

    }

    /**
     * Posts txtuserid with the AUTHKEY and AUTHTOKEN headers to RETRIVE_PROFILE. The reply's
     * error_msg is checked first for a missing token or a missing parameter, and any other reply
     * stores the returned token. When error is false, every profile key is copied into the form.
     * Whatever the error flag, a parsed reply then starts getCountry_Codes, while a parse failure
     * at any point stops the chain there.
     */
    private fun retrive_profile() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val request: StringRequest = object : StringRequest(Request.Method.POST, Constants.RETRIVE_PROFILE, Response.Listener<String> { response ->
            Log.e("!_@@ Profile Resp:>", "" + response)

            hideProgressDialog()
            try {
                val jsonObject = JSONObject(response)
                // getBoolean and getString throw when the key is absent or of the wrong kind;
                // control then lands in the catch below, which also skips the country-code fetch.
                var error = jsonObject.getBoolean(Constants.ERROR)
                var error_msg = jsonObject.getString(Constants.ERROR_MSG)
                // The message is tested before the error flag, so the token is replaced even for
                // replies whose error is true, as long as the message matches neither case.
                if (error_msg.contains(Constants.TOKEN_NOT_FOUND)) {
                    Utils.ShowAlertToken(activity!!, getString(R.string.app_name), Constants.SESSION)
                } else if (error_msg.contains(Constants.REQUEST_PARAM_MISSING)) {
                    Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                } else {
                    // A response without the AUTHTOKEN key keeps the stored token.
                    var authtoken = jsonObject.optString(Constants.AUTHTOKEN, Preferences.authtoken)
                    Preferences.authtoken = authtoken
                }
                if (!error) {
                    // Each key is required: the first missing one throws, leaving the form partly
                    // filled and the country codes unloaded. A JSON null is read by getString as
                    // the text "null" and shown as such.
                    var jsonobj = jsonObject.getJSONObject(Constants.KEY_DATA)
                    var id = jsonobj.getString("ID")
                    var user_email = jsonobj.getString("user_email")
                    var firstname = jsonobj.getString("firstname")
                    var lastname = jsonobj.getString("lastname")
                    var phone = jsonobj.getString("phone")
                    var companyname = jsonobj.getString("companyname")
                    var address1 = jsonobj.getString("address1")
                    var address2 = jsonobj.getString("address2")
                    var state = jsonobj.getString("state")
                    var city = jsonobj.getString("city")
                    var zip = jsonobj.getString("zip")
                    var country = jsonobj.getString("country")
                    // Kept in a field because the spinner is filled later, by getCountry_Codes,
                    // which needs this value to choose the selected row.
                    country_code = jsonobj.getString("country_code")
                    profileimage = jsonobj.getString("profileimage")
                    var user_status = jsonobj.getString("user_status")
                    Log.e(TAG, "country code>>>>>!!  " + country_code)
                    edtEmail!!.setText(user_email)
                    edtFirstName!!.setText(firstname)
                    edtLastName!!.setText(lastname)
                    edtPhone!!.setText(phone)


                    edtaddress1!!.setText(address1)
                    edtaddress2!!.setText(address2)
                    edtState!!.setText(state)
                    edtCity!!.setText(city)
                    edtCountry!!.setText(country)
                    edtPostalcode!!.setText(zip)

                    if (ApplicationHelper.isStringValid(companyname)) {
                        edtCompanyName!!.setText(companyname)
                    } else edtCompanyName!!.setText("")

                    // Locks the spinner in view mode; editMode is the only place that unlocks it.
                    spCountryCode!!.setEnabled(false);
                    spCountryCode!!.setClickable(false);
                    // With a photo URL, Glide draws it into ivCamera and the placeholder ivProfile
                    // is hidden; without one, both stay shown.
                    if (ApplicationHelper.isStringValid(profileimage)) {
                        Glide.with(activity!!).load(profileimage).into(ivCamera!!)
                        Log.e(TAG, "Profile pic>>>>>>>" + profileimage);
                        ivProfile!!.setVisibility(View.GONE)
                    } else {
                        Log.e(TAG, "Profile Image" + profileimage)
                        ivCamera!!.setVisibility(View.VISIBLE)
                        ivProfile!!.setVisibility(View.VISIBLE)
                    }
                }
                // Runs after the profile is parsed, so country_code is already set when the code
                // list arrives and its row can be selected.
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getCountry_Codes()
                } else Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error..", ": " + e)
            }
        }, Response.ErrorListener { volleyError ->
            Log.e("Errorlist", volleyError.toString())
            hideProgressDialog()
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
        }) {
            // Sends the stored key and token; both must be set, since !! throws on null.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers[Constants.AUTHKEY] = Preferences.authkey!!
                headers[Constants.AUTHTOKEN] = Preferences.authtoken!!
                Log.e(TAG, "!_@@ Header :" + headers.keys)
                return headers
            }

            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["txtuserid"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        // A 60 000 ms timeout, zero retries and a backoff multiplier of 1, so each POST goes out
        // once and fails after about a minute without a reply.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(request)
    }

    /**
     * Posts user_id to SAND_BOX, keeps the returned sandbox value, makes the subscription row of
     * the bottom sheet visible, and then loads the profile through retrive_profile. It touches
     * tvSubscription, so init_modal_bottomsheet must have run first.
     */
    private fun sand_box() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val request: StringRequest = object : StringRequest(Request.Method.POST, Constants.SAND_BOX, object : Response.Listener<String> {
            internal var error_msg: String? = null

            override fun onResponse(response: String) {
                Log.e("!_@@ sandbox Resp:>", "" + response)

                hideProgressDialog()
                try {
                    val jsonObject = JSONObject(response)
                    jsonObject.getBoolean("error")
                    error_msg = jsonObject.getString("error_msg")
                    sandbox = jsonObject.getString("sandbox")
                    // A missing-parameter message shows the alert but does not stop the profile
                    // load that follows.
                    if (error_msg!!.contains(Constants.REQUEST_PARAM_MISSING)) {
                        Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
                    }
                    sandbox = "1"
                    if (sandbox!!.equals("0")) {
                        tvSubscription!!.visibility = View.VISIBLE
                    } else {
                        tvSubscription!!.visibility = View.VISIBLE
                    }
                    if (Utils.isNetworkAvailable(activity, true, false)) {
                        retrive_profile()
                    } else Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error..", ": " + e)
                }
            }
        }, Response.ErrorListener { volleyError ->
            Log.e("Errorlist", volleyError.toString())
            hideProgressDialog()
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
        }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["user_id"] = Preferences.userid!!
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(request)
    }

    /**
     * Opens the form for editing: every field but email becomes enabled, and the spinner becomes
     * enabled and clickable. The header icons are not changed here; onClick swaps them.
     */
    private fun editMode() {
        edtFirstName!!.setEnabled(true)
        edtLastName!!.setEnabled(true)
        edtEmail!!.setEnabled(false) // can't change email id
        edtPhone!!.setEnabled(true)
        edtCompanyName!!.setEnabled(true)
        spCountryCode!!.setEnabled(true)
        spCountryCode!!.setClickable(true);
        edtaddress1!!.setEnabled(true)
        edtaddress2!!.setEnabled(true)
        edtCountry!!.setEnabled(true)
        edtPostalcode!!.setEnabled(true)
        edtState!!.setEnabled(true)
        edtCity!!.setEnabled(true)
    }

    /**
     * Offers camera, gallery or cancel in a dialog. The CAMERA permission state is read once, when
     * the dialog is built, and reused when Take photo is chosen. Any exception while building the
     * dialog shows the camera_permission toast instead.
     */
    private fun selectImage() {

        try {
            val camera = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA)

            // The option dialog appears whether or not CAMERA is granted, so the gallery stays
            // reachable. Take photo asks for CAMERA first when it is missing, and
            // onRequestPermissionsResult opens the camera once it is granted.
            val options = arrayOf<CharSequence>(getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.cancel))
            val builder = android.support.v7.app.AlertDialog.Builder(activity!!)
            builder.setTitle(getString(R.string.select_option))
            builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
                if (options[item] == getString(R.string.take_photo)) {
                    dialog.dismiss()
                    // No output location is passed, so the camera returns only a small bitmap in
                    // the "data" extra, which onActivityResult reads.
                    val intent = Intent("android.media.action.IMAGE_CAPTURE")
                    if (camera == PackageManager.PERMISSION_GRANTED) startActivityForResult(intent, PICK_FROM_CAMERA)
                    else ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), PICK_FROM_CAMERA)
                } else if (options[item] == getString(R.string.choose_from_gallery)) {
                    dialog.dismiss()
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(intent, PICK_FROM_GALLARY)
                } else if (options[item] == getString(R.string.cancel)) {
                    dialog.dismiss()
                }
            })
            builder.show()
        } catch (e: Exception) {
            Utils.ShowTost(getApplicationContext(), getString(R.string.camera_permission))
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Take photo goes on once CAMERA is granted; a refusal leaves the options for the next tap.
        if (requestCode == PICK_FROM_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startActivityForResult(Intent("android.media.action.IMAGE_CAPTURE"), PICK_FROM_CAMERA)
    }

    /**
     * Both branches turn the chosen image into base64 JPEG in image, show it in ivCamera, hide the
     * placeholder and call UploadFileToServer, which posts the photo together with the whole
     * current form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        inputStreamImg = null
        // Cancelled pickers deliver no data
        if (data == null) {
            return
        }
        // Camera path: the thumbnail from the extras is compressed, encoded, written to a
        // timestamped file and uploaded. A missing "data" extra throws, and the outer catch then
        // skips everything after it, including the upload.
        if (requestCode == PICK_FROM_CAMERA) {
            try {
                var selectedImageUri = data.data
                val extras = data.extras!!
                bitmap = extras.get("data") as Bitmap
                val byteArrayOutputStream = ByteArrayOutputStream()
                // Quality 50 of 100 keeps the JPEG, and so the base64 string in the POST body,
                // smaller at the cost of detail.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
                // Sent as txtprofilephoto by UploadFileToServer.
                image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)

                Log.e("Registeration Activity", "Camera::>>> " + image)

                //Set time stamp to name
                val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                //set store location
                destination = File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name), "IMG_" + timeStamp + ".jpg")

                // Write failures are only logged here, so the preview and upload below still run
                // even when no file was saved.
                try {
                    //create empty file
                    destination!!.createNewFile()
                    //create fos of created file
                    var fos = FileOutputStream(destination);
                    //Stored image on SD card
                    fos.write(byteArrayOutputStream.toByteArray());
                    fos.close();


                } catch (e: FileNotFoundException) {
                    e.printStackTrace();
                } catch (e: IOException) {
                    e.printStackTrace();
                }
                // Set from destination whether or not the write succeeded.
                imgPath = destination!!.getAbsolutePath()

                ivCamera!!.setImageBitmap(bitmap)
                ivProfile!!.setVisibility(View.GONE)

                UploadFileToServer()


            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == PICK_FROM_GALLARY) {
            // Gallery path: the full-size image is decoded from the content URI, compressed and
            // encoded the same way, and its file path is looked up. The path lookup comes before
            // the preview and upload, so a failure in getRealPathFromURI skips both.
            try {
                var selectedImageUri = data.data
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImageUri)
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream)
                image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)

                Log.e("Registeration Activity", "Gallery::>>> " + image)

                imgPath = getRealPathFromURI(selectedImageUri)
                // destination now points at the picked gallery file itself; nothing is copied.
                destination = File(imgPath.toString())

                ivCamera!!.setImageBitmap(bitmap)
                ivProfile!!.setVisibility(View.GONE)

                UploadFileToServer()


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Finds the file path behind a media URI by querying its DATA column and reading the first
     * row. managedQuery ties the cursor to this activity's lifecycle. A null cursor or an empty
     * result throws, and the caller here catches it.
     */
    fun getRealPathFromURI(contentUri: Uri?): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(contentUri, proj, null, null, null)
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }


    /**
     * Posts an empty form to COUNTRY_CODE without auth headers. When error is false, each item of
     * data becomes a CountryCode_NewBean plus its code string. Whatever the flag, the adapter is
     * then set from cclist, the postal-code watcher is attached, and the row matching country_code
     * is selected.
     */
    private fun getCountry_Codes() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val request: StringRequest = object : StringRequest(Request.Method.POST, Constants.COUNTRY_CODE, Response.Listener<String> { response ->
            Log.e("!_@@ getCountry_Codes Resp:>", "" + response)

            hideProgressDialog()
            try {
                val jsonObject = JSONObject(response)
                if (!jsonObject.getBoolean("error")) {
                    var jsonArray: JSONArray = jsonObject.getJSONArray("data")
                    val size = jsonArray.length()
                    // 0..size - 1 is empty when size is 0, so an empty array adds nothing.
                    for (i in 0..size - 1) {
                        codeBean = CountryCode_NewBean()
                        var jsonobj = jsonArray.getJSONObject(i)

                        val countrycode_Id = jsonobj.getString("id")
                        // Both keys are required in each item; a missing one throws and stops the
                        // loop, so the adapter, watcher and selection below are skipped as well.
                        val countrycode = jsonobj.getString("country_code")
                        codeBean!!.id = countrycode_Id
                        codeBean!!.country_code = countrycode

                        cclist.add(countrycode)
                        ccbeanlist.add(codeBean!!)
                    }
                }
                // The adapter is set even when error is true, from whatever cclist holds at that
                // moment.
                spCountryCode!!.setAdapter(ArrayAdapter<String>(activity!!, R.layout.spinner_item, cclist))
                // Attached only now, after retrive_profile has already put the stored zip into the
                // field, so loading the profile does not set off a state and city lookup. Each
                // call here adds one more watcher.
                edtPostalcode!!.addTextChangedListener(mTextEditorWatcher)

                // The loop does not stop at the first match, so with duplicate codes the last one
                // wins. For example, with cclist [a, b, c] and country_code equal to b, row 1 is
                // selected. A null country_code matches no row and leaves row 0, which the spinner
                // listener then shows blank.
                for (i in 0..ccbeanlist.size - 1) {
                    if (country_code.equals(ccbeanlist[i].country_code)) {

                        Log.e(TAG, "country code>>>>>!>for-loop " + ccbeanlist[i].country_code);
                        spCountryCode!!.setSelection(i)

                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error..", ": " + e)
            }
        }, Response.ErrorListener { volleyError ->
            Log.e("Errorlist", volleyError.toString())
            hideProgressDialog()
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
        }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                Log.e("!_@@ Params :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(request)

    }

    /**
     * Reacts whenever the postal code's length becomes exactly 5, counting every character. Typing
     * the fifth digit fires it, a sixth does not, and deleting back to five fires it again. Each
     * firing starts getStateCity and hides the soft keyboard.
     */
    private val mTextEditorWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.length == 5) { // 5 digit zip code
                //get state & city
                Log.e("ProfileActivity", "edtPostalCode == 5");
                if (Utils.isNetworkAvailable(activity, true, false)) {
                    getStateCity()
                } else Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))
                val currentFocusedView = currentFocus
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocusedView!!.windowToken, 0)
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    //Get State and City from Postal code
    private fun getStateCity() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))

        // The base URL comes from the docucam.zip_url system property, falling back to the
        // built-in default. The trimmed postal code and "/degrees" are appended, so 12345 gives
        // the base followed by "12345/degrees". The trim drops spaces and control characters at
        // both ends.
        val url = System.getProperty("docucam.zip_url", "https://www.zipcodeapi.com/rest/YOUR_ZIPCODEAPI_KEY/info.json/") + edtPostalcode!!.getText().toString().trim { it <= ' ' } + "/degrees";
        val listener: Response.Listener<String> = Response.Listener { response ->
            Log.e("!_@@ getMmbrLst Resp:>", "" + response)
            hideProgressDialog()
            try {
                val jsonObject = JSONObject(response)
                // Both keys must be present; a missing one throws before any field changes, so
                // nothing is filled.
                val state = jsonObject.getString("state")
                val city = jsonObject.getString("city")
                edtState!!.setText(state)
                edtCity!!.setText(city)

                labelPostalCode!!.visibility = View.GONE
                labelState!!.visibility = View.GONE
                labelCity!!.visibility = View.GONE


            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error..", ": " + e)
            }
        }

        val request: StringRequest = object : StringRequest(Request.Method.GET, url, listener, Response.ErrorListener { volleyError ->
            Log.e("Errorlist", volleyError.toString())
            hideProgressDialog()
        }) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                Log.e("!_@@ Parms :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(request)

    }


    //Upload profile details to server
    private fun UploadFileToServer() {
        ShowProgressDialog(activity!!, getString(R.string.please_wait))
        val request = object : StringRequest(Request.Method.POST, Constants.REGISTRATION_PROFILE, Response.Listener<String> { response ->
            Log.e("!_@@ update profile Resp:>", "" + response)
            hideProgressDialog()
            try {
                val json: JSONObject = JSONObject(response)
                var error = json.getString(Constants.ERROR)
                var error_msg = json.getString(Constants.ERROR_MSG)
                // getString turns a JSON boolean into "true" or "false", so this comparison works
                // whether the server sends the flag as a boolean or as text.
                if (error == "false") {
                    showDialog(error_msg)
                } else {

                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(getString(R.string.app_name))
                    builder.setMessage(error_msg)
                    // OK here opens sign-in with CLEAR_TOP and finishes this screen, whatever the
                    // message says.
                    builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { di, i ->
                        val intent = Intent(activity, SignInNewActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    })

                    val dialog: android.app.AlertDialog = builder.create()
                    dialog.show()
                }


            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error..", ": " + e)
            }
        }, Response.ErrorListener { volleyError ->
            Log.e("Errorlist", volleyError.toString())
            hideProgressDialog()
            Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.alert_network))
        }) {
            @RequiresApi(Build.VERSION_CODES.O)
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // Values are sent as typed and untrimmed; saveMode's trimmed copies are not used
                // here.
                params[Constants.TXTUSERID] = Preferences.userid!!
                params[Constants.TXTFNAME] = edtFirstName!!.text.toString()
                params[Constants.TXTPHONE] = edtPhone!!.text.toString()
                params[Constants.TXTLNAME] = edtLastName!!.text.toString()
                params[Constants.TXTEMAIL] = edtEmail!!.text.toString()
                params[Constants.TXTCOMPANYNAME] = edtCompanyName!!.text.toString()
                params["state"] = edtState!!.text.toString()
                params["city"] = edtCity!!.text.toString()
                params["country"] = edtCountry!!.text.toString()
                params["address1"] = edtaddress1!!.text.toString()
                params["address2"] = edtaddress2!!.text.toString()
                params["zip"] = edtPostalcode!!.text.toString()
                // This needs at least one country code loaded. A null selectedView fails the cast
                // to TextView.
                params["country_code"] = (spCountryCode!!.selectedView as TextView).text.toString()
                // The last photo taken or picked, as base64 JPEG text; none is sent before one is chosen.
                if (image != null) params["txtprofilephoto"] = image!!

                Log.e("!_@@ Parms :", "" + params)
                return params
            }
        }

        val requestQueue = DocucamApplication.getRequestQueue()
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1f)
        requestQueue.add(request)
    }

    /**
     * Shows the server's message; OK opens the home screen with CLEAR_TOP and finishes this one.
     * If the dialog is dismissed another way, the user stays here with the form still enabled.
     */
    private fun showDialog(msg: String) {

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(msg)

        builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { di, i ->
            val intent = Intent(activity, Home_NewActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        })

        val dialog: android.app.AlertDialog = builder.create()
        dialog.show()


    }


    //Function to save edited text
    private fun saveMode() {
        // First name, last name, email and phone are trimmed before the empty test, so spaces
        // alone fail. The address, postal, state and city checks below use the raw text, where
        // spaces alone pass.
        first_name = edtFirstName!!.text.toString().trim { it <= ' ' }
        last_name = edtLastName!!.text.toString().trim { it <= ' ' }
        email = edtEmail!!.text.toString().trim { it <= ' ' }
        phone = edtPhone!!.text.toString().trim { it <= ' ' }
        company_name = edtCompanyName!!.text.toString().trim { it <= ' ' }

        if (TextUtils.isEmpty(first_name)) {
            labelFirstname!!.visibility = View.VISIBLE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelFirstname!!.setText(R.string.alert_first_name)
            ivSave!!.visibility = View.VISIBLE
            ivEdit!!.visibility = View.GONE
        } else if (TextUtils.isEmpty(last_name)) {
            // The last-name message reuses labelFirstname rather than a label of its own.
            labelFirstname!!.visibility = View.VISIBLE
            labelEmail!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelFirstname!!.setText(R.string.alert_last_name)
        } else if (TextUtils.isEmpty(email)) {
            labelEmail!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelEmail!!.setText(R.string.alert_email)
        } else if (!Utils.isValidEmail(email!!)) {
            labelFirstname!!.visibility = View.GONE
            labelEmail!!.visibility = View.VISIBLE
            labelPhone!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelEmail!!.setText(R.string.alert_valid_email)
        } else if (TextUtils.isEmpty(phone)) {
            labelPhone!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelPhone!!.setText(R.string.alert_phone_number)
        } else if (TextUtils.isEmpty(edtaddress1!!.text.toString())) {
            labelAdd1!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelAdd1!!.setText(R.string.alert_address1)
        } else if (TextUtils.isEmpty(edtPostalcode!!.text.toString())) {
            labelPostalCode!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelPostalCode!!.text = "Invalid USA Postal Code"
        } else if (TextUtils.isEmpty(edtState!!.text.toString())) {
            labelState!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelCity!!.visibility = View.GONE
            labelState!!.setText(R.string.alert_state)
        } else if (TextUtils.isEmpty(edtCity!!.text.toString())) {
            labelCity!!.visibility = View.VISIBLE
            labelFirstname!!.visibility = View.GONE
            labelCompanyName!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
            labelAdd2!!.visibility = View.GONE
            labelPostalCode!!.visibility = View.GONE
            labelAdd1!!.visibility = View.GONE
            labelState!!.visibility = View.GONE
            labelCity!!.setText(R.string.alert_city)
        } else {

            // Without a network only the alert shows, yet the three labels below are still hidden.
            if (Utils.isNetworkAvailable(activity, true, false)) {
                UploadFileToServer()
            } else Utils.showAlert(activity!!, getString(R.string.app_name), getString(R.string.network_alert))

            labelFirstname!!.visibility = View.GONE
            labelEmail!!.visibility = View.GONE
            labelPhone!!.visibility = View.GONE
        }

    }


    /**
     * Dispatches every registered click by view id. Subscription, terms and privacy close the
     * bottom sheet before opening their screen; saved cards and change password leave it open.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.rlCamera, R.id.ivCamera -> {
                selectImage()
            }
            R.id.ivEdit -> {
                // Enables the form, shows the save icon in place of the edit icon, and clears the
                // first three error labels.
                editMode()
                ivEdit!!.visibility = View.GONE
                ivSave!!.visibility = View.VISIBLE
                labelFirstname!!.visibility = View.GONE
                labelEmail!!.visibility = View.GONE
                labelPhone!!.visibility = View.GONE

            }
            R.id.ivSave -> {
                saveMode()
            }
            R.id.tvSubscription -> {
                dialogg!!.dismiss()
                var intent: Intent = Intent(activity, ChoosePlan_NewActivity::class.java)
                intent.putExtra("choose_plan", "profile")
                startActivity(intent)
            }
            R.id.tvTerms -> { //Term & condition
                dialogg!!.dismiss()
                // Terms and privacy open the same screen and differ only in the termAndCondition
                // extra.
                var intent = Intent(activity, TermsAndCondition_NewActivity::class.java)
                intent.putExtra("termAndCondition", "paymentActivity")
                startActivity(intent)
            }
            R.id.tvPrivacyPolicy -> { //Privacy policy t&c
                dialogg!!.dismiss()
                var intent = Intent(activity, TermsAndCondition_NewActivity::class.java)
                intent.putExtra("termAndCondition", "profileActivity")
                startActivity(intent)
            }

            R.id.tvSavedCards -> {
                val intent =
                    Intent(activity, SavedCardsActivity::class.java)
                startActivity(intent)
            }
            R.id.tvChangePassword -> {
                var intent = Intent(activity, ChangePassword_NewActivity::class.java)
                startActivity(intent)
            }
            R.id.tvSignOut -> {
                // Calls the no-argument showDialog, the sign-out confirmation, not the message
                // dialog used after saving.
                showDialog()
            }
            R.id.ibtnClose -> {
                dialogg!!.dismiss()
            }

            R.id.ivMenu -> {
                dialogg!!.show()
            }

        }
    }

    //show dialog for sign out
    fun showDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage(getString(R.string.sure_to_logout))
        builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { di, i ->
            dialogg!!.dismiss()
            val intent = Intent(activity, SignInNewActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            Preferences.userid = null
            Preferences.useremail = null
            Preferences.rememberMe = null
            startActivity(intent)
            finish()
        })

        builder.setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        })
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    //Initialise bottom sheet
    fun init_modal_bottomsheet() {
        val view: View = layoutInflater.inflate(R.layout.dialog_bottomsheet, null)
        tvSubscription = view.findViewById<TextView>(R.id.tvSubscription)
        tvChangePassword = view.findViewById<TextView>(R.id.tvChangePassword)
        tvSavedCards = view.findViewById<TextView>(R.id.tvSavedCards)
        tvTerms = view.findViewById<TextView>(R.id.tvTerms)
        tvPrivacyPolicy = view.findViewById<TextView>(R.id.tvPrivacyPolicy)
        tvSignOut = view.findViewById<TextView>(R.id.tvSignOut)
        ibtnClose = view.findViewById<ImageButton>(R.id.ibtnClose)

        dialogg = BottomSheetDialog(this)
        dialogg!!.setContentView(view)

        tvSubscription!!.setOnClickListener(this)
        tvSavedCards!!.setOnClickListener(this)
        tvChangePassword!!.setOnClickListener(this)
        tvTerms!!.setOnClickListener(this)
        tvPrivacyPolicy!!.setOnClickListener(this)

        tvSignOut!!.setOnClickListener(this)
        ibtnClose!!.setOnClickListener(this)

    }



}
