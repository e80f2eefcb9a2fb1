-- The site stand-in's catalog: the shipped one (catalogx.sql) with a newer version and one flyer more.
UPDATE db_version SET version = '2';
INSERT INTO VOLANTINO (ROWID, UID, NID, TITLE, FROM_DATE, TO_DATE, CATENA_ID, CATENA_TITLE, RANKING,
  URL_COPERTINA, URL_LINK, CATEGORIE, CREATED, PAGES, PDF_SIZE, TO_DATE_SORT)
 VALUES (109, '109', 109, 'Nuovi arrivi', strftime('%d/%m/%Y', 'now', '-1 days'), strftime('%d/%m/%Y', 'now', '+8 days'),
  13, 'Discount Luna', 200, 'images/cover.php?nid=109', 'www.discountluna.example/109', 'Casa',
  strftime('%m/%d/%Y', 'now'), 0, 0, date('now', '+8 days'));
INSERT INTO rel_cat_merce_vol VALUES (109, 2);
INSERT INTO LOCALITA_VOLANTINO (UID, VOLANTINO_NID, LOCALITA_ID) VALUES ('11', 109, '1');
