-- Schema and seed data of the bundled database that helper/DatabaseHelper copies on first start
-- (its onCreate is empty). build/android.sh builds src/main/assets/CISB.db from this file.
-- Tables read by column index keep the order the screens read them in.

PRAGMA user_version = 3;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE sg_usermaster (
    URN TEXT,
    password TEXT,
    Fullname TEXT,
    Mobileno TEXT,
    role TEXT,
    login_activation TEXT,
    Status TEXT,
    activation_datetime TEXT
);

CREATE TABLE sg_postmaster (
    postid INTEGER,
    siteid INTEGER,
    postname TEXT,
    post_geolocation TEXT,
    status TEXT,
    enteredby TEXT
);

CREATE TABLE sg_postassigned (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    postid TEXT,
    postname TEXT
);

CREATE TABLE sg_user_attendance (
    attend_id INTEGER PRIMARY KEY AUTOINCREMENT,
    attend_it_cloud TEXT,
    urn TEXT,
    postId TEXT,
    punchInTime TEXT,
    punchOutTime TEXT,
    attendance_date TEXT,
    inLocation TEXT,
    outLocation TEXT
);

CREATE TABLE sg_biobreak_tracking (
    biobreak_trackingid INTEGER PRIMARY KEY AUTOINCREMENT,
    biobreak_id_cloud TEXT,
    URN TEXT,
    breakname TEXT,
    starttime TEXT,
    endtime TEXT,
    start_location TEXT,
    end_location TEXT,
    siteid TEXT
);

CREATE TABLE sg_guard_responsedetails_offline (
    srno INTEGER PRIMARY KEY AUTOINCREMENT,
    urn TEXT,
    password TEXT,
    siteId TEXT,
    question TEXT,
    resp TEXT,
    remark TEXT,
    img1 TEXT,
    img2 TEXT,
    datetime TEXT,
    attendance_id TEXT DEFAULT '0'
);

CREATE TABLE sg_fo_responsedetails (
    srno INTEGER PRIMARY KEY AUTOINCREMENT,
    siteid TEXT,
    remark TEXT,
    image_path TEXT,
    datetime TEXT,
    fo_id TEXT,
    lat TEXT,
    lon TEXT,
    img2 TEXT DEFAULT '',
    img3 TEXT DEFAULT '',
    img4 TEXT DEFAULT ''
);

CREATE TABLE sg_response_details (
    URN TEXT,
    question TEXT,
    response TEXT,
    remark TEXT,
    date_of_entry TEXT,
    batchId INTEGER,
    postId TEXT
);

CREATE TABLE sg_photo (
    batchId INTEGER,
    photoId INTEGER
);

CREATE TABLE sg_question_master (
    qid INTEGER PRIMARY KEY,
    question TEXT,
    category TEXT
);

CREATE TABLE sg_guardprofile (
    URN TEXT,
    current_addr1 TEXT,
    current_addr2 TEXT,
    current_state INTEGER,
    current_city TEXT,
    current_pincode TEXT,
    permanent_addr1 TEXT,
    permanent_addr2 TEXT,
    permanent_state INTEGER,
    permanent_city TEXT,
    permanent_pincode TEXT,
    emailid TEXT,
    panno TEXT,
    bank_acct_no TEXT,
    bank_name TEXT,
    bank_city TEXT,
    bank_branch TEXT,
    IFSCCode TEXT,
    next_of_kin TEXT,
    relation TEXT,
    kin_phno TEXT,
    photo TEXT
);

CREATE TABLE sg_login_tracking_table (
    URN TEXT,
    actionType TEXT,
    action_datetime TEXT,
    latitude REAL,
    longitude REAL
);

CREATE TABLE GuardLocation (
    userid TEXT,
    lat TEXT,
    lang TEXT
);

CREATE TABLE CurrentLocation (
    userid TEXT,
    lat TEXT,
    lang TEXT
);

CREATE TABLE insertLocTracking (
    imie_no TEXT,
    lat TEXT,
    lang TEXT
);

-- The profile screen's state spinners put "Select State" at position 0, so stateId n sits at
-- position n: ids run 1..N without gaps.
CREATE TABLE sg_state_master (
    stateId INTEGER PRIMARY KEY,
    state_name TEXT
);
INSERT INTO sg_state_master (stateId, state_name) VALUES
    (1, 'Andaman and Nicobar Islands'),
    (2, 'Andhra Pradesh'),
    (3, 'Arunachal Pradesh'),
    (4, 'Assam'),
    (5, 'Bihar'),
    (6, 'Chandigarh'),
    (7, 'Chhattisgarh'),
    (8, 'Dadra and Nagar Haveli and Daman and Diu'),
    (9, 'Delhi'),
    (10, 'Goa'),
    (11, 'Gujarat'),
    (12, 'Haryana'),
    (13, 'Himachal Pradesh'),
    (14, 'Jammu and Kashmir'),
    (15, 'Jharkhand'),
    (16, 'Karnataka'),
    (17, 'Kerala'),
    (18, 'Ladakh'),
    (19, 'Lakshadweep'),
    (20, 'Madhya Pradesh'),
    (21, 'Maharashtra'),
    (22, 'Manipur'),
    (23, 'Meghalaya'),
    (24, 'Mizoram'),
    (25, 'Nagaland'),
    (26, 'Odisha'),
    (27, 'Puducherry'),
    (28, 'Punjab'),
    (29, 'Rajasthan'),
    (30, 'Sikkim'),
    (31, 'Tamil Nadu'),
    (32, 'Telangana'),
    (33, 'Tripura'),
    (34, 'Uttar Pradesh'),
    (35, 'Uttarakhand'),
    (36, 'West Bengal');
