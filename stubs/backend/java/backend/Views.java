/*
 * Stand-in for the app's backend server, for tests and local runs.
 *
 * Builds the JSON shapes the app's model classes (com.qualatro.model) map with Gson, out of the
 * in-memory state. Every field of a model is written; a value the state lacks becomes "".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Locale;

final class Views {
    private Views() {}

    // Field lists, in the order the model classes declare them.
    static final String[] OPP_SHIFT = {"id", "job_id", "start_date", "end_date", "assigned_user_id", "wage",
            "remittance_wage", "hours", "start_real", "end_real", "input", "validated", "paid", "hospital_rate",
            "staff_rate", "hospital_reason", "staff_reason", "wage_change_request", "urgent", "marked_by",
            "rate_change_accepted", "marked_short"};
    static final String[] SHIFT_DATA = {"id", "job_id", "assigned_user_id", "start_date", "end_date", "wage",
            "remittance_wage", "break_time", "hours", "start_real", "end_real", "input", "validated", "if_covid",
            "hospital_rate", "paid", "staff_rate", "hospital_reason", "staff_reason", "wage_change_request",
            "rate_change_accepted", "marked_short", "urgent", "marked_by", "created_at", "updated_at", "deleted_at"};
    static final String[] DATA_MODEL = {"id", "job_id", "start_date", "end_date", "wage", "marked_short", "input",
            "validated", "break_time", "hours", "start_real", "end_real", "hospital_rate", "hospital_reason"};
    static final String[] OPP_CLINIC = {"id", "role_id", "reference_id", "class_id", "card_token_id", "email",
            "username", "address", "city", "province", "postal_code", "latitude", "longitude", "phone_number",
            "activation_token", "activated", "approved", "administrator_id", "clinic_distance", "avatar64"};
    static final String[] CLINIC_INVOICES = {"id", "role_id", "reference_id", "class_id", "card_token_id", "email",
            "username", "address", "city", "province", "postal_code", "latitude", "longitude", "phone_number",
            "activation_token", "activated", "administrator_id", "deleted_at", "created_at", "updated_at", "avatar64",
            "avatar", "association", "language", "clinic_name", "services", "paperless", "parking", "software",
            "dna_anteriorpa_interval", "dna_endopa_interval", "digitalXRay", "transportation", "member_type",
            "payment", "dna_perio_exam", "dna_recall_exams", "dna_patient_exams", "dna_xray_10", "dna_perio_rewel",
            "dna_xray_14", "dna_bitewing_xray", "dna_imation", "dna_desens", "dna_flouride2", "dna_flouride1",
            "dna_polish", "dna_pan_xray", "dna_implant", "dna_occlosal", "dna_first_dental", "dna_complete_oral",
            "dna_perio_probing", "otherService", "otherSoftware", "discovery_method", "specialRequirement",
            "cellphone"};
    static final String[] VALUE_DATA = {"first_name", "last_name", "cellphone", "hide_profile", "offers_accepted",
            "offers_given", "offers_rejected", "association", "discovery_method", "language", "gender", "experience",
            "job_type", "travel_distance", "clinic_name", "services", "paperless", "parking", "software",
            "dna_coe_interval", "dna_bw_interval", "dna_anteriorpa_interval", "dna_endopa_interval",
            "dna_polish_interval", "dna_sealants_permanent", "dna_sealants_primary", "dna_fluoride_interval",
            "dna_fluoride_adults", "dna_probe_interval", "member_type", "payment", "otherService", "otherSoftware",
            "digitalXRay", "transportation", "otherParking", "specialRequirement", "dna_perio_exam",
            "dna_perio_rewel", "dna_recall_exams", "dna_xray_10", "dna_xray_14", "dna_bitewing_xray", "dna_imation",
            "dna_desens", "dna_flouride2", "dna_flouride1", "dna_polish", "dna_pan_xray", "dna_implant",
            "dna_occlosal", "dna_patient_exams", "dna_first_dental", "dna_complete_oral", "dna_perio_probing"};
    static final String[] OPP_LOCATION = {"id", "user_id", "name", "address", "street", "city", "postal_code",
            "province", "email", "phone", "fax", "website", "owner_operated", "area", "latitude", "longitude"};
    static final String[] LOCATION = {"id", "user_id", "name", "address"};
    static final String[] CLINIC = {"id", "role_id", "clinic_name", "address"};
    static final String[] POSITION = {"id", "position", "created_at", "updated_at"};
    static final String[] TYPE = {"id", "type", "created_at", "updated_at"};
    static final String[] JOB_INVOICES = {"id", "position_id", "start_date", "end_date", "assigned_user_id",
            "job_type_id", "clinic_id", "office_id", "notifications_sent", "job_board", "urgent", "power_user"};
    static final String[] OPP_JOB = {"id", "position_id", "start_date", "end_date", "assigned_user_id",
            "job_type_id", "clinic_id"};
    static final String[] JOBS_DATA = {"id", "job_id", "user_id", "interested", "arrive_note"};
    static final String[] NOTE = {"text", "id", "admin_id", "type"};
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final String[] ASSIGNED_STAFF = {"id", "role_id", "reference_id", "class_id", "card_token_id", "email",
            "username", "address", "city", "province", "postal_code", "latitude", "longitude", "phone_number",
            "activation_token", "activated", "approved"};
    static final String[] INVOICE = {"id", "amount", "created_at", "updated_at", "paid", "shift_id", "job_id", "type",
            "start_date", "end_date", "qb_id", "cut_percent", "administrator_charge", "paid_via", "cheque_status",
            "log", "payment_date", "clinic_address", "staff_address"};
    static final String[] NOTIFICATION = {"id", "text", "type", "required", "deleted_at"};
    static final String[] PIVOT = {"user_id", "notifications_id", "parameter", "viewed", "created_at", "text",
            "updated_at", "id", "job_id"};
    static final String[] PAGE = {"current_page", "from", "last_page", "next_page_url", "path", "per_page",
            "prev_page_url", "to", "total"};

    /** Copies the named fields as strings, taking each from the first source that has it; else "". */
    static JsonObject pick(String[] fields, JsonObject... sources) {
        JsonObject out = new JsonObject();
        for (String f : fields) {
            String v = "";
            for (JsonObject s : sources) {
                if (s != null && s.has(f) && !s.get(f).isJsonNull()) {
                    v = s.get(f).getAsString();
                    break;
                }
            }
            out.addProperty(f, v);
        }
        return out;
    }

    static String str(JsonObject o, String f) {
        return o != null && o.has(f) && !o.get(f).isJsonNull() ? o.get(f).getAsString() : "";
    }

    static JsonObject obj(JsonObject o, String f) {
        return o != null && o.has(f) && o.get(f).isJsonObject() ? o.getAsJsonObject(f) : null;
    }

    static JsonObject byId(JsonObject state, String list, String id) {
        for (JsonElement e : state.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The date part of "yyyy-MM-dd HH:mm:ss", or null. */
    static LocalDate day(String dateTime) {
        try {
            return LocalDate.parse(dateTime.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "HH:mm" (or "H.mm" / decimal hours) as decimal hours. */
    static double hours(String s) {
        try {
            if (s.contains(":")) {
                String[] p = s.split(":");
                return Integer.parseInt(p[0].trim()) + Integer.parseInt(p[1].trim()) / 60.0;
            }
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** Property rows (value_invoiceData) built from an owner's profile. */
    static JsonArray values(JsonObject owner, String... keys) {
        JsonArray out = new JsonArray();
        JsonObject profile = obj(owner, "profile");
        if (profile == null) return out;
        int n = 0;
        for (String k : keys) {
            n++;
            if (!profile.has(k)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", str(owner, "id") + String.format(Locale.ROOT, "%02d", n));
            v.addProperty("user_id", str(owner, "id"));
            v.addProperty("property_id", String.valueOf(n));
            v.addProperty("value", str(profile, k));
            v.addProperty("created_at", str(owner, "created_at"));
            v.addProperty("updated_at", str(owner, "updated_at"));
            out.add(v);
        }
        return out;
    }

    /** Miles between two points, as the app's adapters compute it. */
    static double miles(String lat1, String lon1, String lat2, String lon2) {
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double t = Math.toRadians(Double.parseDouble(lon1) - Double.parseDouble(lon2));
            double d = Math.sin(a1) * Math.sin(a2) + Math.cos(a1) * Math.cos(a2) * Math.cos(t);
            return Math.toDegrees(Math.acos(Math.min(1, d))) * 60 * 1.1515;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- opportunities (OpportinityJobsData) ----

    static JsonObject opportunity(JsonObject state, JsonObject row, JsonObject job, JsonArray shifts, JsonObject user) {
        JsonObject clinic = byId(state, "clinics", str(job, "clinic_id"));
        JsonObject location = byId(state, "locations", str(job, "office_id"));
        JsonObject profile = obj(clinic, "profile");

        JsonObject j = pick(OPP_JOB, job);
        JsonArray sh = new JsonArray();
        for (JsonElement s : shifts) sh.add(pick(OPP_SHIFT, s.getAsJsonObject()));
        j.add("shifts", sh);
        j.add("note_staff_request", pick(NOTE, obj(job, "note_staff_request")));
        j.add("schedule", schedule(job));

        JsonObject c = pick(OPP_CLINIC, clinic);
        c.addProperty("clinic_distance", money(miles(str(location, "latitude"), str(location, "longitude"),
                str(user, "latitude"), str(user, "longitude"))));
        JsonObject view = new JsonObject();
        view.addProperty("id", str(clinic, "id"));
        view.addProperty("email", str(clinic, "email"));
        view.addProperty("name", str(profile, "clinic_name"));
        c.add("clinicview", view);
        c.add("organization", organisation(state, str(clinic, "organisation")));
        c.addProperty("shift_premium", clinic != null && clinic.has("shift_premium") ? clinic.get("shift_premium").getAsInt() : 0);
        c.addProperty("rna", clinic != null && clinic.has("rna") ? clinic.get("rna").getAsInt() : 0);
        j.add("clinic", c);
        j.add("position", pick(POSITION, byId(state, "positions", str(job, "position_id"))));
        j.add("type", pick(TYPE, byId(state, "types", str(job, "job_type_id"))));
        j.add("location", pick(OPP_LOCATION, location));
        j.add("value", pick(VALUE_DATA, profile));

        JsonObject o = pick(JOBS_DATA, row);
        o.add("job", j);
        return o;
    }

    /** scheduleData: a day is null when the job does not work that day. */
    static JsonObject schedule(JsonObject job) {
        JsonObject src = obj(job, "schedule");
        JsonObject s = new JsonObject();
        s.addProperty("job_id", str(job, "id"));
        s.addProperty("id", str(src, "id"));
        for (String d : DAYS) {
            JsonElement v = src != null && src.has(d) ? src.get(d) : JsonNull.INSTANCE;
            s.add(d, v);
        }
        return s;
    }

    static JsonObject organisation(JsonObject state, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        JsonObject org = null;
        for (JsonElement e : state.getAsJsonArray("organisations")) {
            if (str(e.getAsJsonObject(), "name").equalsIgnoreCase(name)) org = e.getAsJsonObject();
        }
        o.addProperty("color", org == null ? null : str(org, "color"));
        return o;
    }

    // ---- shifts lists (dataModel) ----

    static JsonObject dataModel(JsonObject state, JsonObject shift) {
        JsonObject job = byId(state, "jobs", str(shift, "job_id"));
        JsonObject clinic = byId(state, "clinics", str(job, "clinic_id"));
        JsonObject d = pick(DATA_MODEL, shift);
        JsonObject j = new JsonObject();
        j.addProperty("id", str(job, "id"));
        j.addProperty("position_id", str(job, "position_id"));
        j.add("clinic", pick(CLINIC, clinic, obj(clinic, "profile")));
        j.add("position", pick(POSITION, byId(state, "positions", str(job, "position_id"))));
        j.add("type", pick(TYPE, byId(state, "types", str(job, "job_type_id"))));
        j.add("location", pick(LOCATION, byId(state, "locations", str(job, "office_id"))));
        d.add("job", j);
        return d;
    }

    // ---- invoices (all_invoicesData) ----

    static JsonObject invoice(JsonObject state, JsonObject invoice) {
        JsonObject shift = byId(state, "shifts", str(invoice, "shift_id"));
        JsonObject job = byId(state, "jobs", str(shift, "job_id"));
        JsonObject clinic = byId(state, "clinics", str(job, "clinic_id"));
        JsonObject staff = byId(state, "users", str(shift, "assigned_user_id"));

        JsonObject c = pick(CLINIC_INVOICES, clinic, obj(clinic, "profile"));
        c.add("values", values(clinic, "clinic_name", "services", "software", "parking", "payment", "language"));
        JsonObject j = pick(JOB_INVOICES, job);
        j.add("clinic", c);
        JsonObject a = pick(ASSIGNED_STAFF, staff);
        a.add("values", values(staff, "first_name", "last_name", "cellphone", "gender", "experience", "language"));
        JsonObject s = pick(SHIFT_DATA, shift);
        s.add("job", j);
        s.add("assigned_staff", a);
        JsonObject i = pick(INVOICE, invoice);
        i.add("shift", s);
        return i;
    }

    // ---- notifications (ALlNotificationData) ----

    static JsonObject notification(JsonObject state, JsonObject pivot) {
        JsonObject type = byId(state, "notificationTypes", str(pivot, "notifications_id"));
        JsonObject n = pick(NOTIFICATION, type);
        n.addProperty("id", str(pivot, "notifications_id"));
        JsonObject p = pick(PIVOT, pivot);
        // pivotData.text is the only nullable field: null means "use the notification's text".
        p.add("text", pivot.has("text") ? pivot.get("text") : JsonNull.INSTANCE);
        n.add("pivot", p);
        return n;
    }
}
