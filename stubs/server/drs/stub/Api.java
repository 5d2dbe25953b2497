// Stand-in for the DRS server's mobileapi/*.jsp endpoints (part of the stand-in server, see DrsServer).
package drs.stub;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static drs.stub.Reply.row;

/** One method per endpoint: reads the form fields the app sends, answers the keys the app reads. */
final class Api {
    private static final String[] PROFILE_KEYS = {"currentAddr1", "currentAddr2", "currentState", "currentCity",
            "currentPincode", "permanentAddr1", "permanentAddr2", "permanentState", "permanentCity", "permanentPincode",
            "emailid", "photo", "panno", "bankAcctNo", "bankName", "bankBranch", "IFSCCode", "bankCity", "nextofkin",
            "relation", "kinPhno"};
    private static final String[] PERSONAL_KEYS = {"currentAddr1", "currentAddr2", "currentState", "currentCity",
            "currentPincode", "permanentAddr1", "permanentAddr2", "permanentState", "permanentCity", "permanentPincode",
            "emailid", "panno"};
    private static final String[] BANK_KEYS = {"bankAcctNo", "bankName", "bankBranch", "IFSCCode", "bankCity"};
    private static final String[] OTHER_KEYS = {"nextofkin", "relation", "kinPhno"};

    private final DrsServer s;
    private final SecureRandom random = new SecureRandom();

    Api(DrsServer server) {
        this.s = server;
    }

    void register(Map<String, Function<Map<String, String>, Reply>> endpoints) {
        // login and account
        endpoints.put("userAuthentication.jsp", this::userAuthentication);
        endpoints.put("getPostData.jsp", this::getPostData);
        endpoints.put("changePassword.jsp", this::changePassword);
        endpoints.put("accountactivation.jsp", this::accountActivation);
        endpoints.put("fetchPlayStoreVersion.jsp", this::fetchPlayStoreVersion);
        endpoints.put("sendOtp_MobileUpdate.jsp", this::sendOtp);
        endpoints.put("verifyOtp_MobileUpdate.jsp", this::verifyOtp);
        // guard attendance and breaks
        endpoints.put("insertUserAttendance.jsp", this::insertUserAttendance);
        endpoints.put("insertBioBreak.jsp", this::insertBioBreak);
        endpoints.put("getBioBreakDetails.jsp", this::getBioBreakDetails);
        endpoints.put("insertOfflineAttendanceDetails.jsp", this::insertOfflineAttendance);
        endpoints.put("insertBioBreakOffline.jsp", this::insertBioBreakOffline);
        endpoints.put("locationTracking.jsp", this::locationTracking);
        // guard reports and images
        endpoints.put("insertSiteDetails.jsp", this::insertSiteDetails);
        endpoints.put("viewsitedetails.jsp", this::viewSiteDetails);
        endpoints.put("saveImage.jsp", this::saveImage);
        endpoints.put("viewSiteImage.jsp", this::viewSiteImage);
        // guard profile
        endpoints.put("insertGuardDetails.jsp", this::insertGuardDetails);
        endpoints.put("viewGuardDetails.jsp", this::viewGuardDetails);
        endpoints.put("updateprofile.jsp", this::updateProfile);
        endpoints.put("saveGuardProfile.jsp", this::saveGuardProfile);
        endpoints.put("getGuardProfileImage.jsp", this::getGuardProfileImage);
        // field officer
        endpoints.put("getPostAssign_fo.jsp", this::getPostAssignFo);
        endpoints.put("insertFoVisitDetails.jsp", this::insertFoVisitDetails);
        endpoints.put("getFoVisitDetails.jsp", this::getFoVisitDetails);
        endpoints.put("getPostDetailsToFo.jsp", this::getPostDetailsToFo);
        endpoints.put("getGuardReport.jsp", this::getGuardReport);
        endpoints.put("getGuardClosingData.jsp", this::getGuardClosingData);
        // regional manager
        endpoints.put("getFoLinkedWithRM.jsp", this::getFoLinkedWithRM);
        endpoints.put("getFoSiteVisitDetailsForRm.jsp", this::getFoSiteVisitDetailsForRm);
        endpoints.put("getSiteDetailsForRM.jsp", this::getSiteDetailsForRM);
        endpoints.put("threemonthsaccumulatedreportsforRM.jsp", this::threeMonthsReportForRM);
        endpoints.put("getSiteDetailsForFO.jsp", this::getSiteDetailsForFO);
        endpoints.put("getFoLocationForRM.jsp", this::getFoLocationForRM);
        endpoints.put("getAccumulatedReportForRM.jsp", this::getAccumulatedReportForRM);
    }

    // ---- login and account -----------------------------------------------------------------

    private Reply userAuthentication(Map<String, String> p) {
        Reply r = new Reply("userDetails");
        Map<String, String> u = s.find("users", "urn", p.getOrDefault("urn", "").trim());
        if (u == null || !u.get("password").equals(p.getOrDefault("password", "")))
            return r.fail("Invalid URN or password");
        if (!"yes".equalsIgnoreCase(u.get("active"))) return r.fail(DrsServer.INACTIVE);
        u.put("deviceId", p.getOrDefault("deviceId", ""));
        return r.ok("Login successful").add("userDetails", row("urn", u.get("urn"), "fullName", u.get("fullName"),
                "role", u.get("role"), "mobileNo", u.get("mobile"), "activated", u.get("activated"), "deviceId", u.get("deviceId")));
    }

    /** The posts a user works: a guard's own, an FO's sites' posts, an RM's FOs' sites' posts. */
    private Reply getPostData(Map<String, String> p) {
        Reply r = new Reply("postDetails");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        List<Map<String, String>> posts = new ArrayList<>();
        if ("GUARD".equalsIgnoreCase(u.get("role"))) {
            for (Map<String, String> gp : s.select("guardPosts", "urn", u.get("urn"))) addIfFound(posts, post(gp.get("postId")));
        } else {
            for (String siteId : sitesOf(u)) posts.addAll(s.select("posts", "siteId", siteId));
        }
        for (Map<String, String> post : posts)
            r.add("postDetails", row("postid", post.get("postId"), "siteid", post.get("siteId"), "postname", post.get("postName"),
                    "post_geolocation", post.get("geo"), "enteredby", post.get("radius")));
        return posts.isEmpty() ? r.fail("No post assigned") : r.ok("Post details found");
    }

    private Reply changePassword(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        if (p.getOrDefault("password", "").isEmpty()) return r.fail("Enter new password");
        u.put("password", p.get("password"));
        return r.ok("Password changed successfully");
    }

    private Reply accountActivation(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        if (p.getOrDefault("password", "").isEmpty()) return r.fail("Enter new password");
        u.put("password", p.get("password"));
        u.put("activated", "yes");
        return r.ok("Account activated successfully");
    }

    private Reply fetchPlayStoreVersion(Map<String, String> p) {
        Reply r = new Reply("playstoreVersionDetails");
        Map<String, String> v = s.find("settings", "name", "playStoreVersion");
        if (v == null) return r.fail("No version available");
        return r.ok("Version found").add("playstoreVersionDetails", row("version_name", v.get("value")));
    }

    private Reply sendOtp(Map<String, String> p) {
        Reply r = new Reply("otpDetails");
        Map<String, String> u = user(p, "username", null, r);
        if (u == null) return r;
        String mobile = p.getOrDefault("mobileNo", "").trim();
        if (!mobile.matches("\\d{10}")) return r.fail("Invalid mobile number");
        String key = u.get("urn").toUpperCase(Locale.ROOT);
        String otp; // a new code each time, Resend too
        do otp = String.format("%06d", random.nextInt(1_000_000)); while (otp.equals(s.lastOtps.get(key)));
        s.otps.put(key, otp + "|" + mobile);
        s.lastOtps.put(key, otp);
        System.out.println("OTP for " + u.get("urn") + ": " + otp);
        return r.ok("OTP sent successfully");
    }

    private Reply verifyOtp(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "username", null, r);
        if (u == null) return r;
        String key = u.get("urn").toUpperCase(Locale.ROOT);
        String mobile = p.getOrDefault("mobileNo", "").trim();
        if (!(p.getOrDefault("otp", "").trim() + "|" + mobile).equals(s.otps.get(key))) return r.fail("OTP doesnt match");
        s.otps.remove(key);
        u.put("mobile", mobile);
        return r.ok("OTP match");
    }

    // ---- guard attendance and breaks -------------------------------------------------------

    private Reply insertUserAttendance(Map<String, String> p) {
        Reply r = new Reply().set("attendance", "");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String location = p.getOrDefault("lat", "") + "," + p.getOrDefault("lang", "");
        String action = p.getOrDefault("action", "");
        if (action.equalsIgnoreCase("punchIn")) {
            String postId = p.getOrDefault("siteId", "");
            if (post(postId) == null) return r.fail("Unsucessfull");
            String today = LocalDate.now().toString();
            for (Map<String, String> a : s.select("attendance", "urn", u.get("urn"), "attendance_date", today))
                if (a.get("punchOutTime").isEmpty()) return r.fail("Already punched in").set("attendance", a.get("attendanceId"));
            Map<String, String> a = s.insert("attendance", "attendanceId", "urn", u.get("urn"), "postId", postId,
                    "punchInTime", DrsServer.now(), "punchOutTime", "", "attendance_date", today,
                    "inLocation", location, "outLocation", "", "sync", "online");
            return r.ok("Punched in successfully").set("attendance", a.get("attendanceId"));
        }
        if (action.equalsIgnoreCase("punchOut")) {
            Map<String, String> a = s.find("attendance", "attendanceId", p.getOrDefault("attendanceId", ""), "urn", u.get("urn"));
            if (a == null) return r.fail("Unsucessfull");
            r.set("attendance", a.get("attendanceId"));
            if (!a.get("punchOutTime").isEmpty()) return r.fail("Data is already available");
            a.put("punchOutTime", DrsServer.now());
            a.put("outLocation", location);
            return r.ok("Punched out successfully");
        }
        return r.fail("Unsucessfull");
    }

    /** An empty trackingId starts a break, else it ends that break. */
    private Reply insertBioBreak(Map<String, String> p) {
        Reply r = new Reply().set("trackingId", p.getOrDefault("trackingId", ""));
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String trackingId = p.getOrDefault("trackingId", "").trim();
        if (trackingId.isEmpty()) {
            if (p.getOrDefault("breakType", "").isBlank()) return r.fail("Unsucessfull");
            Map<String, String> b = s.insert("breaks", "trackingId", "urn", u.get("urn"), "postId", p.getOrDefault("siteId", ""),
                    "breakType", p.get("breakType").trim(), "startTime", DrsServer.now(), "endTime", "",
                    "startLocation", p.getOrDefault("startLocation", ""), "endLocation", "", "sync", "online");
            return r.ok("Break started").set("trackingId", b.get("trackingId"));
        }
        Map<String, String> b = s.find("breaks", "trackingId", trackingId, "urn", u.get("urn"));
        if (b == null) return r.fail("Unsucessfull");
        if (!b.get("endTime").isEmpty()) return r.fail("Data is already available");
        b.put("endTime", DrsServer.now());
        b.put("endLocation", p.getOrDefault("endLocation", ""));
        return r.ok("Break ended");
    }

    /** Today's finished breaks of the guard (at that post when one is named). */
    private Reply getBioBreakDetails(Map<String, String> p) {
        Reply r = new Reply("time");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String postId = p.getOrDefault("siteId", "").trim();
        for (Map<String, String> b : s.select("breaks", "urn", u.get("urn"))) {
            LocalDateTime start = DrsServer.parse(b.get("startTime")), end = DrsServer.parse(b.get("endTime"));
            if (start == null || end == null || !start.toLocalDate().equals(LocalDate.now())) continue;
            if (!postId.isEmpty() && !postId.equals(b.get("postId"))) continue;
            long sec = Math.max(0, Duration.between(start, end).getSeconds());
            r.add("time", row("BreakType", b.get("breakType"),
                    "breakDuration", String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)));
        }
        return r.ok("Break details");
    }

    /** An attendance kept offline: completes the named one, or adds it with the given times. */
    private Reply insertOfflineAttendance(Map<String, String> p) {
        Reply r = new Reply().set("attendance", "");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        Map<String, String> a = s.find("attendance", "attendanceId", p.getOrDefault("attendanceId", "").trim(), "urn", u.get("urn"));
        if (a == null) {
            if (post(p.getOrDefault("siteId", "")) == null) return r.fail("Unsucessfull");
            String in = DrsServer.timestamp(p.get("punchInTime"));
            a = s.insert("attendance", "attendanceId", "urn", u.get("urn"), "postId", p.get("siteId"), "punchInTime", in,
                    "punchOutTime", "", "attendance_date", in.substring(0, 10),
                    "inLocation", p.getOrDefault("inLocation", ""), "outLocation", "", "sync", "offline");
        }
        if (!p.getOrDefault("punchOutTime", "").isBlank() && a.get("punchOutTime").isEmpty()) {
            a.put("punchOutTime", DrsServer.timestamp(p.get("punchOutTime")));
            a.put("outLocation", p.getOrDefault("outLocation", ""));
        }
        return r.ok("Attendance saved").set("attendance", a.get("attendanceId"));
    }

    /** A break kept offline: completes the named one, or adds it with the given times. */
    private Reply insertBioBreakOffline(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        Map<String, String> b = s.find("breaks", "trackingId", p.getOrDefault("trackingId", "").trim(), "urn", u.get("urn"));
        if (b == null) {
            if (p.getOrDefault("breakType", "").isBlank()) return r.fail("Unsucessfull");
            b = s.insert("breaks", "trackingId", "urn", u.get("urn"), "postId", p.getOrDefault("siteId", ""),
                    "breakType", p.get("breakType").trim(), "startTime", DrsServer.timestamp(p.get("startTime")), "endTime", "",
                    "startLocation", p.getOrDefault("startLocation", ""), "endLocation", "", "sync", "offline");
        }
        if (!p.getOrDefault("endTime", "").isBlank() && b.get("endTime").isEmpty()) {
            b.put("endTime", DrsServer.timestamp(p.get("endTime")));
            b.put("endLocation", p.getOrDefault("endLocation", ""));
        }
        return r.ok("Break saved");
    }

    private Reply locationTracking(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        if (DrsServer.latLng(p.getOrDefault("lat", "") + "," + p.getOrDefault("lang", "")) == null)
            return r.fail("Invalid location");
        s.insert("tracking", "id", "urn", u.get("urn"), "imei", p.getOrDefault("imei", ""),
                "lat", p.get("lat").trim(), "lang", p.get("lang").trim(), "time", DrsServer.now());
        return r.ok("Location saved");
    }

    // ---- guard reports and images ----------------------------------------------------------

    /** Both forms: AddDutyReport's (image1..4, attendance_id) and serverInterface's (question, resp). */
    private Reply insertSiteDetails(Map<String, String> p) {
        Reply r = new Reply("siteDetails");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String postId = p.getOrDefault("siteId", "").trim();
        if (post(postId) == null && site(postId) == null) return r.fail("Invalid site");
        String date = DrsServer.timestamp(p.get("dateOfEntry"));
        Map<String, String> rep = s.insert("reports", "srno", "urn", u.get("urn"), "postId", postId,
                "remark", p.getOrDefault("remark", ""), "dateofentry", date, "sync", p.getOrDefault("sync", ""),
                "attendanceId", p.getOrDefault("attendance_id", ""), "question", p.getOrDefault("question", ""),
                "resp", p.getOrDefault("resp", ""), "images", "0");
        for (int i = 1; i <= 4; i++) s.saveImage(reportImage(rep, i), p.get("image" + i));
        rep.put("images", String.valueOf(imageCount(rep)));
        return r.ok("Report saved successfully").add("siteDetails", row("srno", rep.get("srno")));
    }

    private Reply viewSiteDetails(Map<String, String> p) {
        Reply r = new Reply("responseDetails");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        for (Map<String, String> rep : s.select("reports", "urn", u.get("urn")))
            if (DrsServer.inDates(rep.get("dateofentry"), p.get("fromDate"), p.get("toDate")))
                r.add("responseDetails", row("dateofentry", rep.get("dateofentry"), "srno", rep.get("srno"),
                        "remark", rep.get("remark"), "siteName", siteName(rep.get("postId"))));
        return has(r, "responseDetails") ? r.ok("Reports found") : r.fail("No Reports Available");
    }

    /** One more photo (imageNo) for the report batchId (its srno). */
    private Reply saveImage(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> rep = s.find("reports", "srno", p.getOrDefault("batchId", "").trim());
        if (rep == null) return r.fail("Invalid batch id");
        String no = p.getOrDefault("imageNo", "").trim();
        if (!no.matches("\\d{1,2}")) return r.fail("Invalid image number");
        if (!s.saveImage(reportImage(rep, Integer.parseInt(no)), p.get("image"))) return r.fail("Invalid image");
        rep.put("images", String.valueOf(imageCount(rep)));
        return r.ok("Image saved");
    }

    private Reply viewSiteImage(Map<String, String> p) {
        Reply r = new Reply("siteImage");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        Map<String, String> rep = s.find("reports", "srno", p.getOrDefault("batchId", "").trim());
        if (rep != null)
            for (int i = 1; i <= 10; i++)
                if (s.imageExists(reportImage(rep, i))) r.add("siteImage", row("imagename", i + ".jpg"));
        return has(r, "siteImage") ? r.ok("Images found") : r.fail("No data Available");
    }

    // ---- guard profile ---------------------------------------------------------------------

    private Reply insertGuardDetails(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "URN", "password", r);
        if (u == null) return r;
        if (s.find("guardProfiles", "urn", u.get("urn")) != null) return r.fail("Guard details already inserted");
        if (p.getOrDefault("currentAddr1", "").isBlank()) return r.fail("Error while inserting");
        Map<String, String> g = s.insert("guardProfiles", null, "urn", u.get("urn"));
        for (String k : PROFILE_KEYS) g.put(k, p.getOrDefault(k, ""));
        return r.ok("Guard details inserted successfully");
    }

    private Reply viewGuardDetails(Map<String, String> p) {
        Reply r = new Reply("guardDetails");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        Map<String, String> g = s.find("guardProfiles", "urn", u.get("urn"));
        if (g == null) return r.fail("No data found");
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : PROFILE_KEYS) out.put(k, g.getOrDefault(k, ""));
        return r.ok("Data found").add("guardDetails", out);
    }

    /** value Personal|Bank|other updates that group of the profile (creating the profile if needed). */
    private Reply updateProfile(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "URN", null, r);
        if (u == null) return r;
        String value = p.getOrDefault("value", "");
        String[] keys = value.equalsIgnoreCase("Personal") ? PERSONAL_KEYS : value.equalsIgnoreCase("Bank") ? BANK_KEYS
                : value.equalsIgnoreCase("other") ? OTHER_KEYS : null;
        if (keys == null) return r.fail("Error while updating");
        Map<String, String> g = s.find("guardProfiles", "urn", u.get("urn"));
        if (g == null) {
            g = s.insert("guardProfiles", null, "urn", u.get("urn"));
            for (String k : PROFILE_KEYS) g.put(k, "");
        }
        for (String k : keys) g.put(k, p.getOrDefault(k, ""));
        return r.ok(value + " details updated successfully");
    }

    /** type 1..10: 1 profile, 2 PAN, 3 Aadhaar, 4 cheque, then further documents. */
    private Reply saveGuardProfile(Map<String, String> p) {
        Reply r = new Reply();
        Map<String, String> u = user(p, "userId", null, r);
        if (u == null) return r;
        String type = p.getOrDefault("type", "").trim();
        if (!type.matches("[1-9]|10")) return r.fail("Invalid document type");
        if (!s.saveImage("GuardProfile/" + u.get("urn") + "_" + type + ".jpg", p.get("image"))) return r.fail("Invalid image");
        if (s.find("profileImages", "userId", u.get("urn"), "type", type) == null)
            s.insert("profileImages", null, "userId", u.get("urn"), "type", type);
        return r.ok("Image uploaded successfully");
    }

    private Reply getGuardProfileImage(Map<String, String> p) {
        Reply r = new Reply("guardDetails");
        Map<String, String> u = user(p, "userId", null, r);
        String urn = u == null ? p.getOrDefault("userId", "") : u.get("urn");
        String[] flags = new String[4];
        for (int i = 0; i < 4; i++) flags[i] = String.valueOf(u != null && s.imageExists("GuardProfile/" + urn + "_" + (i + 1) + ".jpg"));
        // AddProfileImage reads guardDetails[0] whatever the result says
        r.add("guardDetails", row("profile", flags[0], "pan", flags[1], "aadhar", flags[2], "cheque", flags[3]));
        return u == null ? r : r.ok("Profile images");
    }

    // ---- field officer ---------------------------------------------------------------------

    private Reply getPostAssignFo(Map<String, String> p) {
        Reply r = new Reply("foDetails");
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        for (String siteId : sitesOf(u)) r.add("foDetails", row("siteId", siteId, "siteName", siteName(siteId)));
        return has(r, "foDetails") ? r.ok("Sites found") : r.fail("No site assigned");
    }

    /** postId is the site the FO picked (a site id; a post id stands for its site). */
    private Reply insertFoVisitDetails(Map<String, String> p) {
        Reply r = new Reply("foDetails");
        Map<String, String> u = user(p, "userId", "password", r);
        if (u == null) return r.add("foDetails", row("foId", ""));
        Map<String, String> site = siteFor(p.getOrDefault("postId", "").trim());
        if (site == null) return r.fail("Invalid site").add("foDetails", row("foId", ""));
        Map<String, String> v = s.insert("foVisits", "srno", "urn", u.get("urn"), "siteId", site.get("siteId"),
                "remarks", p.getOrDefault("remarks", ""), "lat", p.getOrDefault("lat", ""), "long", p.getOrDefault("long", ""),
                "entrydate", DrsServer.timestamp(p.get("dateOfEntry")), "sync", p.getOrDefault("sync", ""), "images", "0");
        int n = 0;
        for (int i = 1; i <= 4; i++)
            if (s.saveImage("FoSiteVisit/" + v.get("srno") + "/" + i + ".jpg", p.get("image" + i))) n++;
        v.put("images", String.valueOf(n));
        return r.ok("Report submitted successfully").add("foDetails", row("foId", v.get("srno")));
    }

    private Reply getFoVisitDetails(Map<String, String> p) {
        Reply r = new Reply("foVIsitDetails");
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        for (Map<String, String> v : s.select("foVisits", "urn", u.get("urn")))
            if (DrsServer.inDates(v.get("entrydate"), p.get("fromDate"), p.get("toDate")))
                r.add("foVIsitDetails", row("siteName", siteName(v.get("siteId")), "srno", v.get("srno"),
                        "entrydate", v.get("entrydate"), "remarks", v.get("remarks"), "imageName", v.get("srno") + "/1.jpg"));
        return has(r, "foVIsitDetails") ? r.ok("Reports found") : r.fail("No Reports Available");
    }

    /** Guards' duty reports at the FO's sites. */
    private Reply getPostDetailsToFo(Map<String, String> p) {
        Reply r = new Reply("foPostDetails");
        Map<String, String> u = user(p, "urn", null, r);
        if (u == null) return r;
        List<String> sites = sitesOf(u);
        for (Map<String, String> rep : s.table("reports")) {
            Map<String, String> site = siteFor(rep.get("postId"));
            if (site == null || !sites.contains(site.get("siteId"))) continue;
            if (!DrsServer.inDates(rep.get("dateofentry"), p.get("fromDate"), p.get("toDate"))) continue;
            r.add("foPostDetails", row("fullName", fullName(rep.get("urn")), "dateOfEntry", rep.get("dateofentry"),
                    "srno", rep.get("srno"), "dateFolder", DrsServer.dateFolder(rep.get("dateofentry")), "siteName", site.get("siteName")));
        }
        return has(r, "foPostDetails") ? r.ok("Reports found") : r.fail("No Reports Available");
    }

    /** Today's (or still open) attendance at the FO's sites. */
    private Reply getGuardReport(Map<String, String> p) {
        Reply r = new Reply("guardReport");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        List<String> sites = sitesOf(u);
        String today = LocalDate.now().toString();
        for (Map<String, String> a : s.table("attendance")) {
            Map<String, String> site = siteFor(a.get("postId"));
            if (site == null || !sites.contains(site.get("siteId"))) continue;
            if (!today.equals(a.get("attendance_date")) && !a.get("punchOutTime").isEmpty()) continue;
            LocalDateTime in = DrsServer.parse(a.get("punchInTime")), out = DrsServer.parse(a.get("punchOutTime"));
            long min = in == null ? 0 : Math.max(0, Duration.between(in, out == null ? LocalDateTime.now() : out).toMinutes());
            boolean closed = !s.select("reports", "attendanceId", a.get("attendanceId")).isEmpty();
            r.add("guardReport", row("siteName", site.get("siteName"), "customerName", site.get("customerName"),
                    "guardName", fullName(a.get("urn")), "dutyhrs", String.format("%02d:%02d", min / 60, min % 60),
                    "closeUp", closed ? "Yes" : "No", "punchInTime", a.get("punchInTime"), "punchOutTime", a.get("punchOutTime")));
        }
        return has(r, "guardReport") ? r.ok("Report found") : r.fail("No data found");
    }

    /**
     * Guards whose attendance at the posts of siteId (blank = all the FO's sites) overlaps the shift
     * [shiftFrom, shiftTo] (blank bounds = today), with where they are and how far from the post.
     */
    private Reply getGuardClosingData(Map<String, String> p) {
        Reply r = new Reply("guardClosing");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String siteId = p.getOrDefault("siteId", "").trim();
        List<String> sites = new ArrayList<>();
        if (siteId.isEmpty()) sites.addAll(sitesOf(u));
        else if (siteFor(siteId) != null) sites.add(siteFor(siteId).get("siteId"));
        LocalDateTime from = DrsServer.parse(p.get("shiftFrom")), to = DrsServer.parse(p.get("shiftTo"));
        if (from == null) from = LocalDate.now().atStartOfDay();
        to = (to == null ? LocalDate.now() : to.toLocalDate()).atTime(23, 59, 59); // the shift's last day, whole
        for (Map<String, String> a : s.table("attendance")) {
            Map<String, String> post = post(a.get("postId"));
            if (post == null || !sites.contains(post.get("siteId"))) continue;
            LocalDateTime in = DrsServer.parse(a.get("punchInTime")), out = DrsServer.parse(a.get("punchOutTime"));
            if (in == null || in.isAfter(to) || (out != null && out.isBefore(from))) continue;
            String where = a.get("inLocation");
            double[] g = DrsServer.latLng(where), site = DrsServer.latLng(post.get("geo"));
            long dist = DrsServer.distance(where, post.get("geo"));
            Map<String, String> guard = s.find("users", "urn", a.get("urn"));
            r.add("guardClosing", row("guardId", a.get("urn"), "fullName", guard == null ? "" : guard.get("fullName"),
                    "siteName", siteName(post.get("siteId")), "mobile", guard == null ? "" : guard.get("mobile"),
                    "punchInTime", a.get("punchInTime"), "punchOutTime", a.get("punchOutTime"),
                    "guardLat", g == null ? "" : String.valueOf(g[0]), "guardLong", g == null ? "" : String.valueOf(g[1]),
                    "siteLat", site == null ? "" : String.valueOf(site[0]), "siteLong", site == null ? "" : String.valueOf(site[1]),
                    "distance", dist < 0 ? "" : String.valueOf(dist)));
        }
        return has(r, "guardClosing") ? r.ok("Data found") : r.fail("No data found");
    }

    // ---- regional manager ------------------------------------------------------------------

    private Reply getFoLinkedWithRM(Map<String, String> p) {
        Reply r = new Reply("reportDetails");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        for (Map<String, String> fo : fosOf(u)) r.add("reportDetails", row("fo_urn", fo.get("urn"), "fullname", fo.get("fullName")));
        return has(r, "reportDetails") ? r.ok("FO found") : r.fail("No FO linked");
    }

    /** Visits of the RM's FOs (fo_urn / siteid narrow them; blank = all). */
    private Reply getFoSiteVisitDetailsForRm(Map<String, String> p) {
        Reply r = new Reply("foReportsForRM");
        Map<String, String> u = user(p, "urn", "password", r);
        if (u == null) return r;
        String foUrn = p.getOrDefault("fo_urn", "").trim(), siteId = p.getOrDefault("siteid", "").trim();
        for (Map<String, String> fo : fosOf(u)) {
            if (!foUrn.isEmpty() && !foUrn.equalsIgnoreCase(fo.get("urn"))) continue;
            for (Map<String, String> v : s.select("foVisits", "urn", fo.get("urn"))) {
                if (!siteId.isEmpty() && !siteId.equals(v.get("siteId"))) continue;
                if (!DrsServer.inDates(v.get("entrydate"), p.get("fromDate"), p.get("toDate"))) continue;
                r.add("foReportsForRM", row("siteName", siteName(v.get("siteId")), "entrydate", v.get("entrydate"),
                        "srno", v.get("srno"), "remarks", v.get("remarks"), "imageName", v.get("srno") + "/1.jpg",
                        "foURN", fo.get("urn"), "foFullName", fo.get("fullName")));
            }
        }
        return has(r, "foReportsForRM") ? r.ok("Reports found") : r.fail("No Reports Available");
    }

    private Reply getSiteDetailsForRM(Map<String, String> p) {
        Reply r = new Reply("rmVisitDetails");
        Map<String, String> u = user(p, "rm_urn", null, r);
        if (u == null) return r;
        for (String siteId : sitesOf(u)) r.add("rmVisitDetails", row("siteId", siteId, "siteName", siteName(siteId)));
        return has(r, "rmVisitDetails") ? r.ok("Sites found") : r.fail("No site found");
    }

    /** Visit counts of each FO for the three months before this one (M1 oldest, M3 last month). */
    private Reply threeMonthsReportForRM(Map<String, String> p) {
        Reply r = new Reply("reportDetails");
        YearMonth now = YearMonth.now();
        r.set("Monthdetails", row("M1", String.valueOf(now.minusMonths(3).getMonthValue()),
                "M2", String.valueOf(now.minusMonths(2).getMonthValue()), "M3", String.valueOf(now.minusMonths(1).getMonthValue())));
        Map<String, String> u = user(p, "rm_urn", "password", r);
        if (u == null) return r;
        for (Map<String, String> fo : fosOf(u))
            r.add("reportDetails", row("fourn", fo.get("urn"), "fullname", fo.get("fullName"),
                    "M1", String.valueOf(visits(fo.get("urn"), now.minusMonths(3), null).size()),
                    "M2", String.valueOf(visits(fo.get("urn"), now.minusMonths(2), null).size()),
                    "M3", String.valueOf(visits(fo.get("urn"), now.minusMonths(1), null).size())));
        return has(r, "reportDetails") ? r.ok("Reports found") : r.fail("No FO linked");
    }

    /** Per site visit counts of one FO in month 1..3 months back (1 = last month). */
    private Reply getSiteDetailsForFO(Map<String, String> p) {
        Reply r = new Reply("foVisitDetails");
        Map<String, String> u = user(p, "fo_urn", null, r);
        if (u == null) return r;
        String month = p.getOrDefault("month", "").trim();
        if (!month.matches("[1-3]")) return r.fail("Invalid month");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, String> v : visits(u.get("urn"), YearMonth.now().minusMonths(Integer.parseInt(month)), null))
            counts.merge(v.get("siteId"), 1, Integer::sum);
        counts.forEach((siteId, n) -> r.add("foVisitDetails", row("siteId", siteId, "siteName", siteName(siteId), "noofreports", String.valueOf(n))));
        return counts.isEmpty() ? r.fail("No data found") : r.ok("Reports found");
    }

    /** Each of the RM's FOs with the last place locationTracking.jsp received ("" when none). */
    private Reply getFoLocationForRM(Map<String, String> p) {
        Reply r = new Reply("foLocation");
        Map<String, String> u = user(p, "rm_urn", "password", r);
        if (u == null) return r;
        for (Map<String, String> fo : fosOf(u)) {
            List<Map<String, String>> track = s.select("tracking", "urn", fo.get("urn"));
            Map<String, String> last = track.isEmpty() ? null : track.get(track.size() - 1);
            r.add("foLocation", row("fo_urn", fo.get("urn"), "fullname", fo.get("fullName"),
                    "lat", last == null ? "" : last.get("lat"), "long", last == null ? "" : last.get("lang")));
        }
        return has(r, "foLocation") ? r.ok("FO locations") : r.fail("No FO linked");
    }

    /** Each of the RM's FOs with the number of visits from the 1st of this month to now. */
    private Reply getAccumulatedReportForRM(Map<String, String> p) {
        Reply r = new Reply("reportDetails");
        Map<String, String> u = user(p, "rm_urn", "password", r);
        if (u == null) return r;
        for (Map<String, String> fo : fosOf(u))
            r.add("reportDetails", row("fo_urn", fo.get("urn"), "fullname", fo.get("fullName"),
                    "noofreports", String.valueOf(visits(fo.get("urn"), YearMonth.now(), LocalDateTime.now()).size())));
        return has(r, "reportDetails") ? r.ok("Reports found") : r.fail("No FO linked");
    }

    // ---- helpers ---------------------------------------------------------------------------

    /**
     * The active user named by p[urnKey] with the password p[pwKey] (pwKey null: none sent), or
     * null after setting the failure on r.
     */
    private Map<String, String> user(Map<String, String> p, String urnKey, String pwKey, Reply r) {
        Map<String, String> u = s.find("users", "urn", p.getOrDefault(urnKey, "").trim());
        if (u == null) {
            r.fail("Invalid user");
            return null;
        }
        if (pwKey != null && !u.get("password").equals(p.getOrDefault(pwKey, ""))) {
            r.fail("Invalid password");
            return null;
        }
        if (!"yes".equalsIgnoreCase(u.get("active"))) {
            r.fail(DrsServer.INACTIVE);
            return null;
        }
        return u;
    }

    private static boolean has(Reply r, String array) {
        return r.size(array) > 0;
    }

    private static void addIfFound(List<Map<String, String>> list, Map<String, String> row) {
        if (row != null) list.add(row);
    }

    private Map<String, String> post(String postId) {
        return s.find("posts", "postId", postId == null ? "" : postId.trim());
    }

    private Map<String, String> site(String siteId) {
        return s.find("sites", "siteId", siteId == null ? "" : siteId.trim());
    }

    /** The site with that id, or the site of the post with that id. */
    private Map<String, String> siteFor(String id) {
        Map<String, String> site = site(id);
        Map<String, String> post = site == null ? post(id) : null;
        return site != null ? site : post == null ? null : site(post.get("siteId"));
    }

    private String siteName(String id) {
        Map<String, String> site = siteFor(id);
        return site == null ? "" : site.get("siteName");
    }

    private String fullName(String urn) {
        Map<String, String> u = s.find("users", "urn", urn);
        return u == null ? "" : u.get("fullName");
    }

    /** The FOs an RM leads. */
    private List<Map<String, String>> fosOf(Map<String, String> rm) {
        List<Map<String, String>> fos = new ArrayList<>();
        for (Map<String, String> link : s.select("rmFos", "rmUrn", rm.get("urn"))) addIfFound(fos, s.find("users", "urn", link.get("foUrn")));
        return fos;
    }

    /** Site ids of an FO's sites, of an RM's FOs' sites, or of a guard's posts. */
    private List<String> sitesOf(Map<String, String> u) {
        Set<String> ids = new LinkedHashSet<>();
        String role = u.get("role").toUpperCase(Locale.ROOT);
        if (role.equals("FO")) for (Map<String, String> l : s.select("foSites", "urn", u.get("urn"))) ids.add(l.get("siteId"));
        if (role.equals("RM")) for (Map<String, String> fo : fosOf(u)) ids.addAll(sitesOf(fo));
        if (role.equals("GUARD"))
            for (Map<String, String> gp : s.select("guardPosts", "urn", u.get("urn"))) {
                Map<String, String> post = post(gp.get("postId"));
                if (post != null) ids.add(post.get("siteId"));
            }
        return new ArrayList<>(ids);
    }

    /** An FO's visits in a month (up to 'until' when given). */
    private List<Map<String, String>> visits(String foUrn, YearMonth month, LocalDateTime until) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> v : s.select("foVisits", "urn", foUrn)) {
            LocalDateTime t = DrsServer.parse(v.get("entrydate"));
            if (t != null && YearMonth.from(t).equals(month) && (until == null || !t.isAfter(until))) out.add(v);
        }
        return out;
    }

    private int imageCount(Map<String, String> report) {
        int n = 0;
        for (int i = 1; i <= 10; i++) if (s.imageExists(reportImage(report, i))) n++;
        return n;
    }

    private String reportImage(Map<String, String> report, int n) {
        return "DRSImage/" + DrsServer.dateFolder(report.get("dateofentry")) + "/" + report.get("srno") + "/" + n + ".jpg";
    }
}
