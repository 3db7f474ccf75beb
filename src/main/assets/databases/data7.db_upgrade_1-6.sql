-- Schema of data7.db, version 6 (MyDatabase). SQLiteAssetHelper runs this file for the
-- upgrade from 1 to 6, which MyDatabase forces on the first run: on the shipped database,
-- which was made from it with  sqlite3 data7.db < data7.db_upgrade_1-6.sql  (user_version 0),
-- every statement changes nothing. The update fills the first eleven tables from the server.
-- Statements are split at semicolons: keep semicolons and double quotes out of comments.
CREATE TABLE IF NOT EXISTS Lines (
    Line_ID INTEGER PRIMARY KEY,
    Line_Code TEXT,
    Line_Descr TEXT,
    Line_Descr_Eng TEXT,
    Route_ID_DAY1_1 INTEGER,
    Route_ID_DAY1_2 INTEGER,
    Route_ID_DAY2_1 INTEGER,
    Route_ID_DAY2_2 INTEGER,
    Route_ID_DAY3_1 INTEGER,
    Route_ID_DAY3_2 INTEGER,
    Route_ID_DAY4_1 INTEGER,
    Route_ID_DAY4_2 INTEGER,
    Route_ID_DAY5_1 INTEGER,
    Route_ID_DAY5_2 INTEGER,
    Route_ID_DAY6_1 INTEGER,
    Route_ID_DAY6_2 INTEGER,
    Route_ID_DAY7_1 INTEGER,
    Route_ID_DAY7_2 INTEGER
);
CREATE TABLE IF NOT EXISTS Routes (
    Route_ID INTEGER PRIMARY KEY,
    Line_ID INTEGER,
    Route_Descr TEXT,
    Route_Descr_Eng TEXT,
    Route_Type INTEGER,
    Route_Distance REAL
);
CREATE TABLE IF NOT EXISTS RoutesStops (
    RoutesStop_ID INTEGER PRIMARY KEY,
    Route_ID INTEGER,
    Stop_ID INTEGER,
    RoutesStop_Order INTEGER
);
CREATE TABLE IF NOT EXISTS RoutesDetails (
    RoutesDetail_ID INTEGER PRIMARY KEY,
    Route_ID INTEGER,
    RouteDetail_Order INTEGER,
    RouteDetail_Lat REAL,
    RouteDetail_Lng REAL
);
CREATE TABLE IF NOT EXISTS Stops (
    Stop_ID INTEGER PRIMARY KEY,
    Stop_Code TEXT,
    Stop_Descr TEXT,
    Stop_Descr_Eng TEXT,
    Stop_Street TEXT,
    Stop_Street_Eng TEXT,
    Stop_Heading REAL,
    Stop_Lng REAL,
    Stop_Lat REAL,
    Stop_Type INTEGER,
    Stop_Amea INTEGER,
    Stop_To_Terminal TEXT,
    Stop_To_Terminal_Eng TEXT
);
CREATE TABLE IF NOT EXISTS MasterLines (
    ml_id INTEGER PRIMARY KEY,
    ml_code TEXT,
    ml_descr TEXT,
    ml_descr_eng TEXT,
    ml_complex INTEGER
);
CREATE TABLE IF NOT EXISTS MasterlinesDetails (
    mld_id INTEGER PRIMARY KEY,
    ml_id INTEGER,
    line_id INTEGER,
    mld_master INTEGER
);
CREATE TABLE IF NOT EXISTS SchedCats (
    sdc_id INTEGER PRIMARY KEY,
    sdc_descr TEXT,
    sdc_descr_eng TEXT,
    sdc_weekvalid TEXT,
    sdc_monthvalid TEXT
);
CREATE TABLE IF NOT EXISTS SchedLineCats (
    ml_id INTEGER,
    sdc_id INTEGER,
    month_valid TEXT
);
CREATE TABLE IF NOT EXISTS SchedSeries (
    sds_id INTEGER PRIMARY KEY,
    sds_code TEXT,
    ml_code INTEGER
);
CREATE TABLE IF NOT EXISTS SchedEntries (
    sde_id INTEGER PRIMARY KEY,
    sdc_id INTEGER,
    sds_id INTEGER,
    sde_aa INTEGER,
    sde_line1 INTEGER,
    sde_kp1 INTEGER,
    sde_start1 TEXT,
    sde_end1 TEXT,
    sde_line2 INTEGER,
    sde_kp2 INTEGER,
    sde_start2 TEXT,
    sde_end2 TEXT,
    sde_sort INTEGER
);
CREATE TABLE IF NOT EXISTS UVersions (
    UVersion_DESCR TEXT PRIMARY KEY,
    UVersion_LASTUPDATE TEXT,
    UVersion_LASTUPDATELONG INTEGER
);
CREATE TABLE IF NOT EXISTS Favorites (
    Favorites_ID INTEGER PRIMARY KEY,
    ITEM_TYPE INTEGER,
    ITEM_ID INTEGER
);
CREATE TABLE IF NOT EXISTS SEARCHHISTORY (
    SearchHistory_Keyword TEXT,
    SearchHistory_Type INTEGER,
    SearchHistory_KeywordSubTitle TEXT,
    SearchHistory_ItemID INTEGER,
    SearchHistory_Lat REAL,
    SearchHistory_Lng REAL,
    SearchHistory_RouteCode INTEGER,
    SearchHistory_LineCode INTEGER
);
-- One row per data set, at 0, a number the server never sends: updateUVersions only updates
-- rows, and a set whose number differs from the server's is fetched.
INSERT OR IGNORE INTO UVersions (UVersion_DESCR, UVersion_LASTUPDATELONG) VALUES
    ('LINES', 0), ('STOPS', 0), ('ROUTES', 0), ('ROUTE STOPS', 0), ('ROUTE DETAIL', 0),
    ('MASTERLINES', 0), ('MASTERLINES_DETAIL', 0), ('SCHED_CATS', 0), ('SCHED_SERIES', 0),
    ('SCHED_LINE_CATS', 0), ('SCHED_ENTRIES', 0);
