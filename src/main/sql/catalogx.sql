-- The shipped flyer catalog (assets/catalogx.db.jpg). Dates are relative to the build day.
-- A chain's ROWID, UID and NID equal its flyers' CATENA_ID.
-- FROM_DATE and TO_DATE are dd/mm/yyyy, CREATED mm/dd/yyyy, TO_DATE_SORT ISO.
CREATE TABLE db_version (version TEXT);
INSERT INTO db_version VALUES ('1');

CREATE TABLE CATENA (UID TEXT, NID INTEGER, TITLE TEXT, IMG_LOGO BLOB, URL_LOGO TEXT);
INSERT INTO CATENA (ROWID, UID, NID, TITLE, URL_LOGO) VALUES
 (11, '11', 11, 'Supermercati Sole', 'images/logo.php?nid=11'),
 (12, '12', 12, 'ElettroCasa', 'images/logo.php?nid=12'),
 (13, '13', 13, 'Discount Luna', 'images/logo.php?nid=13');

CREATE TABLE CATEGORIA_MERCE (UID TEXT, TID INTEGER, CATEGORIA TEXT);
INSERT INTO CATEGORIA_MERCE (ROWID, UID, TID, CATEGORIA) VALUES
 (1, '1', 1, 'Alimentari'), (2, '2', 2, 'Casa'), (3, '3', 3, 'Elettronica');

CREATE TABLE VOLANTINO (UID TEXT, NID INTEGER, TITLE TEXT, FROM_DATE TEXT, TO_DATE TEXT,
 CATENA_ID INTEGER, CATENA_TITLE TEXT, RANKING INTEGER, URL_COPERTINA TEXT, URL_LINK TEXT,
 IMG_COPERTINA BLOB, CATEGORIE TEXT, CREATED TEXT, PAGES INTEGER, PDF_SIZE INTEGER, TO_DATE_SORT TEXT);

CREATE TEMP TABLE flyer (nid INTEGER, catena INTEGER, title TEXT, from_days INTEGER, to_days INTEGER,
 created_days INTEGER, ranking INTEGER, categorie TEXT, link TEXT, pages INTEGER, pdf_size INTEGER);
INSERT INTO flyer VALUES
 (101, 11, 'Offerte di stagione', -2, 12, -3, 250, 'Alimentari', 'www.calameo.com/read/000101aa', 3, 2097152),
 (102, 11, 'Speciale casa', -1, 6, -4, 200, 'Casa', 'www.supersole.example/volantino/102', 0, 0),
 (103, 12, 'Sconti elettronica', -3, 9, -1, 150, 'Elettronica', 'www.zmags.com/elettrocasa/103', 0, 0),
 (104, 12, 'Tutto per la scuola', -2, 5, -2, 100, 'Casa, Elettronica', 'www.elettrocasa.example/104', 0, 0),
 (105, 13, 'Risparmio settimana', -1, 4, 0, 125, 'Alimentari', 'www.discountluna.example/105', 0, 0),
 (106, 13, 'Anteprima di Natale', 3, 15, 0, 175, 'Alimentari, Casa', 'www.discountluna.example/106', 0, 0),
 (107, 11, 'Saldi estivi', -20, -5, -20, 50, 'Casa', 'www.supersole.example/volantino/107', 0, 0),
 (108, 12, 'Grandi marche', -10, 3, -10, 225, 'Elettronica', 'www.elettrocasa.example/108', 0, 0);

CREATE TABLE rel_cat_merce_vol (volantino_nid INTEGER, cat_merce_tid INTEGER);
INSERT INTO rel_cat_merce_vol VALUES
 (101, 1), (102, 2), (103, 3), (104, 2), (104, 3), (105, 1), (106, 1), (106, 2), (107, 2), (108, 3);

CREATE TABLE LOCALITA_VOLANTINO (UID TEXT, VOLANTINO_NID INTEGER, LOCALITA_ID TEXT);
INSERT INTO LOCALITA_VOLANTINO (VOLANTINO_NID, LOCALITA_ID) VALUES
 (101, '2'), (101, '5'), (102, '1'), (103, '3'), (104, '2'), (104, '4'), (105, '3'), (106, '3'),
 (107, '2'), (108, '1');
UPDATE LOCALITA_VOLANTINO SET UID = CAST(ROWID AS TEXT);

-- The flyers' rows, dates counted from today.
INSERT INTO VOLANTINO (ROWID, UID, NID, TITLE, FROM_DATE, TO_DATE, CATENA_ID, CATENA_TITLE, RANKING,
  URL_COPERTINA, URL_LINK, CATEGORIE, CREATED, PAGES, PDF_SIZE, TO_DATE_SORT)
 SELECT nid, CAST(nid AS TEXT), nid, title,
  strftime('%d/%m/%Y', 'now', from_days || ' days'), strftime('%d/%m/%Y', 'now', to_days || ' days'),
  catena, (SELECT TITLE FROM CATENA WHERE NID = catena), ranking,
  'images/cover.php?nid=' || nid, link, categorie,
  strftime('%m/%d/%Y', 'now', created_days || ' days'), pages, pdf_size, date('now', to_days || ' days')
 FROM flyer;
