// Stand-in for DocuCam's outside services, served on one local port (127.0.0.1 only):
// - the JSON web service at Constants.BASE_URL: POST /<name>.php (see shared backend-api.md),
// - the ZIP lookup of zipcodeapi.com: GET .../info.json/<zip>/degrees (data: zipcodes.csv),
// - the Play Store page the splash reads: GET /store (7th element of class htlgb = storeVersion),
// - Amazon S3: path-style PUT/GET /<bucket>/<key>, objects kept on disk under <dataDir>/s3 (emptied at start).
// Profile photos are kept there too, as public objects profile/<file> outside the users' storage.
// Plans and coupons come from plans.json. Accounts, tokens, videos, shares and cards live in memory for the run.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors

class BackendServer(private val port: Int = 0, private val dataDir: File, resDir: File = File("stubs/backend")) {

    class User(val id: String, val email: String, var password: String) {
        var fname = ""; var lname = ""; var phone = ""; var company = ""; var code = ""
        var address1 = ""; var address2 = ""; var country = ""; var state = ""; var city = ""; var zip = ""
        var setup = "0"; var videoFlag = "0"; var planId = ""; var subId = ""; var expires = ""; var photo = ""
    }
    class Video(val id: String, val owner: User, val autoId: String, val uploaded: String) {
        var title = ""; var tags = listOf<String>(); var refId = ""; var desc = ""; var thumb = ""; var url = ""
    }
    class Share(val id: String, val video: Video, val sharer: User, val email: String, val phone: String, val from: Long, val end: Long, val at: String)
    class Card(val user: User, val customer: String, val p: Map<String, String>, val created: String)

    /** The payment service behind buy_subscription_plan (user id, plan id, amount in cents -> charged?).
     *  It answers unpaid: every purchase is declined. No request, setting or argument changes it; only test code
     *  assigns a paid one, e.g. `server.billing = { _, _, _ -> true }`. */
    var billing: (String, String, String) -> Boolean = { _, _, _ -> false }
    /** The latest version the store page shows. */
    var storeVersion = "1.0"
    val apiKey = "YOUR_API_KEY"
    val s3AccessKey = "DOCUCAMLOCALACCESS"
    val s3SecretKey = "docucam-local-secret"

    private val plans: List<JSONObject>
    /** Coupon code -> percent off (from plans.json). */
    val coupons = HashMap<String, Int>()
    private val zips = File(resDir, "zipcodes.csv").readLines().filter { it.isNotBlank() }.map { it.split(",") }.associateBy { it[0] }
    private val countries = listOf("1" to "+1", "2" to "+44", "3" to "+91", "4" to "+61", "5" to "+49")
    private val docs = mapOf(
        "1" to "<h2>Privacy Policy</h2><p>DocuCam keeps your name, contact details and address to run your account, and the videos you upload to show them to you and to the people you share them with.</p><p>Card details go to the payment service; only the last four digits are kept.</p>",
        "2" to "<h2>Terms and Conditions</h2><p>You may upload only videos you own. A shared video can be watched only in the time window you set.</p><p>Free accounts may upload one video of up to one minute; a plan gives more storage until it is cancelled.</p>")

    private val users = LinkedHashMap<String, User>()
    private val videos = LinkedHashMap<String, Video>()
    private val shares = LinkedHashMap<String, Share>()
    private val cards = ArrayList<Card>()
    private val customers = HashMap<String, User>()
    private val tokens = HashMap<String, MutableSet<String>>()
    private val autoIds = HashSet<String>()
    private val random = Random()
    private var seq = 0
    private var server: HttpServer? = null
    private val s3Dir = File(dataDir, "s3")

    init {
        val o = JSONObject(File(resDir, "plans.json").readText())
        plans = o.getJSONArray("plans").let { a -> List(a.length()) { a.getJSONObject(it) } }
        o.getJSONObject("coupons").let { c -> c.keys().forEach { coupons[it] = c.getInt(it) } }
    }

    /** Starts serving; returns the bound port. */
    fun start(): Int {
        s3Dir.deleteRecursively(); s3Dir.mkdirs()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { ex ->
            try { route(ex) } catch (e: Exception) {
                e.printStackTrace(); send(ex, 500, "text/plain", e.toString().toByteArray())
            } finally { ex.close() }
        }
        s.start(); server = s
        return s.address.port
    }

    fun stop() { server?.stop(0) }

    private fun address() = "http://127.0.0.1:${server!!.address.port}"

    /** The app's settings (JVM system properties) that point it at this server. */
    fun settings(): Map<String, String> {
        val u = address()
        return mapOf("docucam.base_url" to "$u/", "docucam.zip_url" to "$u/zip/info.json/",
            "docucam.store_url" to "$u/store", "docucam.s3_endpoint" to u)
    }

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path
        val host = ex.requestHeaders.getFirst("Host") ?: ""
        when {
            host.startsWith("docucam.") -> s3(ex, "docucam", path.drop(1))
            path.endsWith(".php") -> {
                val r = synchronized(this) { backend(path.substringAfterLast('/').removeSuffix(".php"), ex) }
                if (r == null) send(ex, 404, "text/plain", "Not found".toByteArray())
                else send(ex, 200, "application/json; charset=UTF-8", r.toString().toByteArray(), "Cache-Control" to "no-store")
            }
            path.endsWith("/degrees") -> {
                // Only the ZIP segment after info.json/ is read, so the API key in the path is
                // never checked, and only the degrees unit reaches this branch. The answer carries
                // just zip_code, city and state, where the real lookup service also returns
                // coordinates and a time zone.
                val z = zips[path.substringAfter("info.json/").substringBefore('/')]
                if (z == null) send(ex, 404, "application/json", """{"error_code":404,"error_msg":"Zip code not found."}""".toByteArray())
                else send(ex, 200, "application/json; charset=UTF-8",
                    JSONObject().put("zip_code", z[0]).put("city", z[1]).put("state", z[2]).toString().toByteArray())
            }
            path == "/store" -> {
                // Two htlgb elements per row (outer and inner), so the 4th row's outer one is the 7th.
                val rows = listOf("Updated" to "May 1, 2024", "Size" to "Varies with device", "Installs" to "100+", "Current Version" to storeVersion)
                val html = rows.joinToString("", "<html><body><h1>DocuCam</h1>", "</body></html>") { (k, v) ->
                    "<div><div>$k</div><span class=\"htlgb\"><div><span class=\"htlgb\">$v</span></div></span></div>" }
                send(ex, 200, "text/html; charset=UTF-8", html.toByteArray())
            }
            else -> s3(ex, path.drop(1).substringBefore('/'), path.drop(1).substringAfter('/', ""))
        }
    }

    // ---- S3 (bucket "docucam"): PUT with aws-chunked bodies, ETag = MD5, multipart upload, public GET ----

    private fun s3(ex: HttpExchange, bucket: String, key: String) {
        val q = ex.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val f = File(s3Dir, "$bucket/$key")
        // Segments that start with a dot are refused with 400 here, although S3 accepts such key
        // names.
        if (bucket.isEmpty() || key.isEmpty() || (bucket + "/" + key).split('/').any { it == ".." || it.startsWith(".") })
            return s3Error(ex, 400, "InvalidRequest")
        if (ex.requestMethod == "GET")
            // Any GET is served without checking authorization, as if every object were public; S3
            // needs a signed request for private objects.
            return if (f.isFile) send(ex, 200, URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream", f.readBytes())
            else s3Error(ex, 404, "NoSuchKey")
        // Only the presence of the access key in the header is checked; S3 verifies the request
        // signature against the secret key and answers SignatureDoesNotMatch when they differ.
        if (ex.requestHeaders.getFirst("Authorization")?.contains(s3AccessKey) != true) return s3Error(ex, 403, "AccessDenied")
        var body = ex.requestBody.readBytes()
        // Chunk signatures are dropped without a check, whereas S3 verifies each one.
        if (ex.requestHeaders.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true) body = unchunk(body)
        val parts = File(s3Dir, ".parts/" + q["uploadId"])
        val xml = "application/xml"
        when {
            "uploads" in q -> {
                val id = UUID.randomUUID().toString(); File(s3Dir, ".parts/$id").mkdirs()
                send(ex, 200, xml, "<InitiateMultipartUploadResult><Bucket>$bucket</Bucket><Key>$key</Key><UploadId>$id</UploadId></InitiateMultipartUploadResult>".toByteArray())
            }
            "partNumber" in q -> {
                if (!parts.isDirectory) return s3Error(ex, 404, "NoSuchUpload")
                File(parts, q.getValue("partNumber")).writeBytes(body)
                send(ex, 200, xml, ByteArray(0), "ETag" to "\"${md5(body)}\"")
            }
            "uploadId" in q -> {
                if (!parts.isDirectory) return s3Error(ex, 404, "NoSuchUpload")
                f.parentFile.mkdirs()
                // All stored parts are joined in part-number order, and the part list in the
                // request body is ignored; S3 uses only the listed parts and rejects ETags that do
                // not match.
                f.outputStream().use { o -> parts.listFiles()!!.sortedBy { it.name.toInt() }.forEach { o.write(it.readBytes()) } }
                parts.deleteRecursively()
                // The ETag here is the MD5 of the whole object, whereas S3 gives a multipart
                // object an ETag built from the parts' digests with a -<part count> suffix.
                send(ex, 200, xml, ("<CompleteMultipartUploadResult><Location>/$bucket/$key</Location><Bucket>$bucket</Bucket>" +
                    "<Key>$key</Key><ETag>\"${md5(f.readBytes())}\"</ETag></CompleteMultipartUploadResult>").toByteArray())
            }
            // Only PUT writes. DELETE and HEAD end with 405, HEAD only after passing the key
            // check, while S3 supports both.
            ex.requestMethod == "PUT" -> {
                f.parentFile.mkdirs(); f.writeBytes(body)
                send(ex, 200, xml, ByteArray(0), "ETag" to "\"${md5(body)}\"")
            }
            else -> s3Error(ex, 405, "MethodNotAllowed")
        }
    }

    /** aws-chunked: frames "<hex size>;chunk-signature=<sig>\r\n<bytes>\r\n", ending with a zero-size frame. */
    private fun unchunk(b: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < b.size) {
            var e = i
            while (b[e] != '\r'.code.toByte()) e++
            val n = String(b, i, e - i).substringBefore(';').trim().toInt(16)
            if (n == 0) break
            out.write(b, e + 2, n)
            i = e + 2 + n + 2
        }
        return out.toByteArray()
    }

    private fun s3Error(ex: HttpExchange, code: Int, s3Code: String) =
        send(ex, code, "application/xml", "<Error><Code>$s3Code</Code><Message>$s3Code</Message></Error>".toByteArray())

    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray, vararg headers: Pair<String, String>) {
        ex.responseHeaders.add("Content-Type", type)
        headers.forEach { ex.responseHeaders.add(it.first, it.second) }
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.write(body)
    }

    // ---- the web service ----

    private class Missing : Exception()
    private class Refused(msg: String) : Exception(msg)
    private class Api(val auth: Boolean, val run: (Map<String, String>) -> JSONObject)

    /** A param the app always sends; its absence answers "Request parameter missing". */
    private fun Map<String, String>.v(name: String) = this[name] ?: throw Missing()
    private fun refuse(msg: String): Nothing = throw Refused(msg)
    private fun ok(msg: String, data: Any? = null) = JSONObject().put("error", false).put("error_msg", msg).apply { if (data != null) put("data", data) }
    private fun err(msg: String) = JSONObject().put("error", true).put("error_msg", msg)
    private fun newToken(key: String) = UUID.randomUUID().toString().replace("-", "").also { tokens.getOrPut(key) { HashSet() }.add(it) }
    private fun next() = (++seq).toString()
    private fun now(pattern: String = "yyyy-MM-dd HH:mm:ss", t: Long = System.currentTimeMillis()) = SimpleDateFormat(pattern, Locale.US).format(Date(t))

    private fun backend(name: String, ex: HttpExchange): JSONObject? {
        val h = ex.requestHeaders
        val p = (ex.requestURI.rawQuery.orEmpty() + "&" + String(ex.requestBody.readBytes(), Charsets.UTF_8)).split('&')
            .filter { '=' in it }.associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (name == "get_token") return if (h.getFirst("Key") != apiKey) err("Invalid API key")
            else UUID.randomUUID().toString().let { k -> ok("").put("Auth-Key", k).put("Auth-Token", newToken(k)) }
        val api = this.api[name] ?: return null
        val key = h.getFirst("Auth-Key")
        if (api.auth && tokens[key]?.contains(h.getFirst("Auth-Token")) != true) return err("Token not authorized.")
        val r = try { api.run(p) } catch (e: Missing) { return err("Request parameter missing") } catch (e: Refused) { err(e.message!!) }
        if (api.auth) r.put("Auth-Token", newToken(key!!))
        if (name == "login") r.put("Auth-Key", key)
        return r
    }

    private fun user(id: String) = users[id] ?: refuse("User not found")
    private fun byEmail(email: String) = users.values.firstOrNull { it.email.equals(email.trim(), true) }
    private fun video(u: User, id: String) = videos[id]?.takeIf { it.owner == u } ?: refuse("Video not found")
    private fun subscribed(u: User) = if (u.planId.isEmpty()) "0" else "1"
    private fun plan(id: String) = plans.firstOrNull { it.getString("plan_id") == id }
    private fun gb(x: Double) = BigDecimal(x).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    /** GB the user's S3 objects take (keys start with "<user id>/"). */
    private fun usedGb(u: User) = File(s3Dir, "docucam/${u.id}").walk().filter { it.isFile }.sumOf { it.length() } / 1e9
    private fun totalGb(u: User) = plan(u.planId)?.getDouble("storage_gb") ?: 0.0
    private fun addressedTo(s: Share, u: User) = s.email.equals(u.email, true) ||
        (s.phone != "NA" && u.phone.isNotEmpty() && (s.phone == u.code + u.phone || s.phone.endsWith(u.phone)))
    private fun tags(t: String) = if (t.isEmpty()) listOf() else JSONArray(t).let { a -> List(a.length()) { a.getString(it) } }
    private fun brand(n: String) = when {
        n.startsWith("4") -> "Visa"; n.startsWith("34") || n.startsWith("37") -> "American Express"; n.startsWith("35") -> "JCB"
        n.startsWith("30") || n.startsWith("36") || n.startsWith("38") -> "Diners Club"; n.startsWith("5") || n.startsWith("2") -> "MasterCard"
        n.startsWith("6") -> "Discover"; else -> "Unknown"
    }

    private val api: Map<String, Api> = mapOf(
        "login" to Api(true) { p ->
            val u = byEmail(p.v("txtemail"))?.takeIf { it.password == p.v("txtpassword") } ?: refuse("Invalid email or password")
            ok("Login successful", JSONObject().put("user_id", u.id).put("user_email", u.email).put("subscription_flag", subscribed(u))
                .put("plan_id", u.planId).put("setupprofile_flage", u.setup))
        },
        "forgot_password" to Api(true) { p ->
            byEmail(p.v("txtemail")) ?: refuse("Email is not registered")
            ok("A link to reset your password has been sent to your email.")
        },
        "get_country_code" to Api(false) {
            ok("", JSONArray(countries.map { JSONObject().put("id", it.first).put("country_code", it.second) }))
        },
        "terms_condition" to Api(false) { p -> ok("", docs[if (p.v("id") == "1") "1" else "2"]) },
        "user_register" to Api(false) { p ->
            val id = p.v("user_id")
            if (id.isEmpty()) {
                if (byEmail(p.v("txtemail")) != null) refuse("Email already exists")
                val u = User(next(), p.v("txtemail").trim(), p.v("txtpassword"))
                u.fname = p.v("txtfname"); u.lname = p.v("txtlname"); u.phone = p.v("txtphone"); u.company = p.v("txtcompanyname")
                u.code = countries.firstOrNull { it.first == p.v("country_code") }?.second ?: p.v("country_code")
                users[u.id] = u
                ok("Registration successful. Please sign in.")
            } else {
                val u = user(id)
                val full = "txtfname" in p
                val a = listOf(p.v("address1"), p.v("address2"), p.v("country"), p.v("state"), p.v("city"), p.v("zip"))
                if (full) {
                    val f = listOf(p.v("txtfname"), p.v("txtlname"), p.v("txtphone"), p.v("txtcompanyname"), p.v("country_code"))
                    u.fname = f[0]; u.lname = f[1]; u.phone = f[2]; u.company = f[3]; u.code = f[4]
                    // A new file name per photo, so an image cache keyed by URL shows the new one.
                    p["txtprofilephoto"]?.takeIf { it.isNotEmpty() }?.let { b64 ->
                        if (u.photo.isNotEmpty()) File(s3Dir, "profile/${u.photo}").delete()
                        u.photo = "${u.id}-${UUID.randomUUID()}.jpg"
                        File(s3Dir, "profile/${u.photo}").apply { parentFile.mkdirs() }.writeBytes(Base64.getMimeDecoder().decode(b64))
                    }
                }
                u.address1 = a[0]; u.address2 = a[1]; u.country = a[2]; u.state = a[3]; u.city = a[4]; u.zip = a[5]
                if (!full) u.setup = "1"
                ok(if (full) "Profile updated successfully" else "Profile saved successfully")
            }
        },
        "retrive_profile" to Api(true) { p ->
            val u = user(p.v("txtuserid"))
            ok("", JSONObject().put("ID", u.id).put("user_email", u.email).put("firstname", u.fname).put("lastname", u.lname)
                .put("phone", u.phone).put("companyname", u.company).put("address1", u.address1).put("address2", u.address2)
                .put("state", u.state).put("city", u.city).put("zip", u.zip).put("country", u.country).put("country_code", u.code)
                .put("profileimage", if (u.photo.isEmpty()) "" else "${address()}/profile/${u.photo}")
                .put("user_status", "1"))
        },
        "change_password" to Api(true) { p ->
            val u = byEmail(p.v("txtemail")) ?: refuse("Email is not registered")
            if (u.password != p.v("txtpassword")) refuse("Old password is incorrect")
            if (p.v("txtnewpassword") != p.v("txtcpassword")) refuse("New password and confirm password do not match")
            u.password = p.v("txtnewpassword")
            ok("Password changed successfully")
        },
        "crashlog" to Api(false) { p ->
            File(dataDir, "crashlog.txt").appendText("${now()}\t${p["user_id"].orEmpty()}\t${p["api"].orEmpty()}\t${p["data"].orEmpty()}\n")
            ok("Logged")
        },

        // videos and shares
        "sandbox" to Api(false) { p -> p.v("user_id"); ok("").put("sandbox", "1") },
        "auto_generate_number" to Api(false) { p ->
            val u = user(p.v("user_id"))
            var n: String
            do n = (10000000 + random.nextInt(90000000)).toString() while (!autoIds.add(n))
            ok("", JSONObject().put("Plan_Subscribe_flag", subscribed(u)).put("Video_upload_count", u.videoFlag).put("Random_number", n))
        },
        "get_storage" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val used = usedGb(u); val total = totalGb(u)
            ok("", JSONObject().put("video_flag", u.videoFlag).put("subscription_flag", subscribed(u)).put("total_storage", gb(total) + " GB")
                .put("used_plan_size", gb(used)).put("remaining_plan_size", gb(maxOf(0.0, total - used)) + " GB").put("unit", "GB"))
        },
        "aws_key" to Api(true) { p -> p.v("user_id"); ok("", JSONArray().put(JSONObject().put("access_key", s3AccessKey).put("secret_key", s3SecretKey))) },
        "video_upload" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val id = p.v("video_id")
            val v = if (id.isNotEmpty()) video(u, id) else {
                if (subscribed(u) == "0" && u.videoFlag == "1") refuse("Please subscribe to a plan to upload more videos")
                if (subscribed(u) == "1" && totalGb(u) <= usedGb(u)) refuse("Not enough storage space left in your plan")
                Video(next(), u, p.v("auto_generate_v_id"), now()).also { videos[it.id] = it; u.videoFlag = "1" }
            }
            v.title = p.v("title"); v.tags = tags(p.v("tags")); v.refId = p.v("optional_ref_id"); v.desc = p.v("description")
            ok(if (id.isEmpty()) "Video uploaded successfully" else "Video updated successfully", JSONObject().put("video_id", v.id))
        },
        "video_detail" to Api(true) { p ->
            val v = video(user(p.v("user_id")), p.v("video_id"))
            v.thumb = p.v("thumb_url"); v.url = p.v("video_url")
            ok("Video details saved")
        },
        "videolist" to Api(true) { p ->
            val u = user(p.v("user_id"))
            ok("", JSONArray(videos.values.filter { it.owner == u }.reversed().map { v ->
                JSONObject().put("video_id", v.id).put("auto_generate_v_id", v.autoId).put("thumburl", v.thumb).put("videourl", v.url)
                    .put("title", v.title).put("tags", v.tags.joinToString(",")).put("description", v.desc)
                    .put("UploadDateTime", v.uploaded).put("optional_ref_id", v.refId)
            }))
        },
        "delete_video" to Api(true) { p ->
            val v = video(user(p.v("user_id")), p.v("video_id"))
            videos.remove(v.id); shares.values.removeAll { it.video == v }
            // its S3 objects go too, so the storage used follows
            listOf(v.thumb, v.url).mapNotNull { Regex("(?:/docucam/|amazonaws\\.com/)(.+)$").find(it)?.groupValues?.get(1) }
                .filter { it.startsWith(v.owner.id + "/") && ".." !in it }.forEach { File(s3Dir, "docucam/$it").delete() }
            ok("Video deleted successfully")
        },
        "web_invitation" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val v = video(u, p.v("video_id"))
            val email = p.v("email_id").trim()
            val from = p.v("fromdate").toLongOrNull() ?: refuse("Invalid start date")
            val end = p.v("enddate").toLongOrNull() ?: refuse("Invalid end date")
            if (end < from) refuse("The end date must be after the start date")
            val s = Share(next(), v, u, email, if (email == "NA") p.v("phone") else "NA", from, end, now())
            shares[s.id] = s
            ok("Video shared successfully")
        },
        "share_suggested_video" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val mine = p.v("flag") == "share"
            ok("", JSONArray(shares.values.filter { if (mine) it.sharer == u else addressedTo(it, u) }.reversed().map { s ->
                JSONObject().put("share_id", s.id).put("video_id", s.video.id).put("user_id", s.sharer.id)
                    .put("email_id", if (mine) s.email else s.sharer.email).put("phone", s.phone).put("password", "").put("invitation", "1")
                    .put("shared_at", s.at).put("from_date", now(t = s.from)).put("end_date", now(t = s.end)).put("title", s.video.title)
                    .put("description", s.video.desc).put("encoding_status", "1").put("updated_at", s.at).put("tags", s.video.tags.joinToString(","))
                    .put("auto_generate_v_id", s.video.autoId).put("videourl", s.video.url).put("thumburl", s.video.thumb)
            }))
        },
        "expire_or_playvideo" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val s = shares[p.v("share_id")]?.takeIf { addressedTo(it, u) || it.sharer == u } ?: refuse("This video is not shared with you")
            val t = System.currentTimeMillis()
            if (t < s.from) refuse("This video is not available yet")
            if (t > s.end) refuse("This video link has expired")
            ok("")
        },

        // plans and billing
        "planlist" to Api(true) { p ->
            val u = user(p.v("txtuserid"))
            ok("", JSONArray(plans.map { pl ->
                val on = pl.getString("plan_id") == u.planId
                val used = usedGb(u); val total = pl.getDouble("storage_gb")
                JSONObject(pl.toString()).apply { remove("storage_gb") }.put("active_status_db", if (on) "activated" else "subscribe")
                    .put("used_storage", if (on) gb(used) + " GB" else "").put("remaining_storage", if (on) gb(maxOf(0.0, total - used)) + " GB" else "")
                    .put("plan_expire_date", if (on) u.expires else "").put("subscription_id", if (on) u.subId else "")
            }))
        },
        "get_save_cards" to Api(true) { p ->
            val u = user(p.v("user_id"))
            ok("").put("card_detail", JSONArray(cards.filter { it.user == u }.map { c ->
                val f = c.p
                JSONObject().put("city", f["city"].orEmpty()).put("country", f["country"].orEmpty()).put("state", f["state"].orEmpty())
                    .put("addressline1", f["address1"].orEmpty()).put("addressline2", f["address2"].orEmpty()).put("postalcode", f["zip"].orEmpty())
                    .put("email", f["email_id"]).put("name", f["name"].orEmpty()).put("phone", f["phone"].orEmpty()).put("brand", f["brand"])
                    .put("exp_month", f["exp_month"]).put("exp_year", f["exp_year"]).put("card_number", f["card_number"])
                    .put("wallet", "").put("created", c.created).put("customerid", c.customer).put("payment_type", "card")
            }))
        },
        "get_stripe_customer_id" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val n = p.v("card_number").filter { it.isDigit() }
            if (n.length < 12 || p.v("exp_month").toIntOrNull() !in 1..12 || p.v("exp_year").isEmpty() || p.v("cvv").isEmpty())
                refuse("Your card details are incorrect.")
            p.v("email_id"); p.v("currency")
            val cus = "cus_" + UUID.randomUUID().toString().replace("-", "").take(14)
            customers[cus] = u
            if (p.v("want_save") == "1") cards += Card(u, cus, p - "cvv" + ("card_number" to "*".repeat(n.length - 4) + n.takeLast(4)) +
                ("brand" to brand(n)), now())
            ok("").put("stripe_customer_id", cus)
        },
        "buy_subscription_plan" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val pl = plan(p.v("plan_id")) ?: refuse("Unknown plan")
            if (customers[p.v("stripe_customer_id")] != u) refuse("Unknown customer")
            p.v("email_id"); p.v("couponcode"); p.v("credit")
            if (!billing(u.id, pl.getString("plan_id"), p.v("discount_amount"))) refuse("Your card was declined.")
            val end = Calendar.getInstance().apply { add(if (pl.getString("plan_interval") == "year") Calendar.YEAR else Calendar.MONTH, 1) }
            u.planId = pl.getString("plan_id"); u.subId = "sub_" + next(); u.expires = now("yyyy-MM-dd", end.timeInMillis)
            ok("Your subscription is active.", JSONObject().put("stripe_subscription_id", u.subId))
        },
        "verify_coupon" to Api(true) { p ->
            p.v("user_id")
            val pct = coupons[p.v("couponcode").trim()] ?: refuse("Invalid coupon code")
            val amount = p.v("amount").toLongOrNull() ?: refuse("Invalid amount")
            val after = (amount * (100 - pct) / 100).toString()
            ok("Coupon applied", JSONObject().put("final_amount", after)).put("amount_after_discount", after)
        },
        "cancel_subscription" to Api(true) { p ->
            val u = user(p.v("user_id"))
            if (u.subId.isEmpty() || p.v("subscription_id") != u.subId) refuse("No active subscription")
            u.planId = ""; u.subId = ""; u.expires = ""
            ok("Your subscription has been cancelled.")
        },
        "delete_stripe_card_details" to Api(true) { p ->
            val u = user(p.v("user_id"))
            val c = cards.firstOrNull { it.user == u && it.customer == p.v("stripe_customer_id") } ?: refuse("Card not found")
            cards.remove(c)
            ok("Card deleted successfully")
        })

    companion object {
        /** Standalone run from the project root: args [port (default 8080)] [data dir (default target/backend-data)]. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = BackendServer(args.getOrElse(0) { "8080" }.toInt(), File(args.getOrElse(1) { "target/backend-data" }))
            s.start()
            println(s.settings().getValue("docucam.base_url"))
            println(s.settings().entries.joinToString(" ") { "-D${it.key}=${it.value}" })
        }
    }
}
