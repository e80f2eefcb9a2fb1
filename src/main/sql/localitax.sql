-- The shipped places and shops (assets/localitax.db.jpg). Place 1 stands for the whole country.
CREATE TABLE db_version (version TEXT);
INSERT INTO db_version VALUES ('1');

CREATE TABLE LOCALITA (UID TEXT, LOCALITA TEXT, TIPO TEXT);
INSERT INTO LOCALITA (ROWID, UID, LOCALITA, TIPO) VALUES
 (1, '1', 'ITALIA', 'N'), (2, '2', 'MILANO', 'C'), (3, '3', 'ROMA', 'C'), (4, '4', 'MONZA', 'C'),
 (5, '5', 'SAN DONATO MILANESE', 'C');

CREATE TABLE COORD_LOCALITA (UID TEXT, LOCALITA_ID TEXT, LATITUDE REAL, LONGITUDE REAL);
INSERT INTO COORD_LOCALITA (ROWID, UID, LOCALITA_ID, LATITUDE, LONGITUDE) VALUES
 (2, '2', '2', 45.4642, 9.1900), (3, '3', '3', 41.9028, 12.4964), (4, '4', '4', 45.5845, 9.2744),
 (5, '5', '5', 45.4167, 9.2667);

CREATE TABLE PUNTO_VENDITA (UID TEXT, NOME TEXT, VIA TEXT, LOCALITA TEXT, CAP TEXT, PROVINCIA TEXT,
 TELEFONO TEXT, LATITUDE REAL, LONGITUDE REAL, CATEGORIA TEXT, CATENA TEXT, CATENA_NID INTEGER);
INSERT INTO PUNTO_VENDITA (ROWID, UID, NOME, VIA, LOCALITA, CAP, PROVINCIA, TELEFONO, LATITUDE, LONGITUDE,
 CATEGORIA, CATENA, CATENA_NID) VALUES
 (1, '1', 'supermercati sole centro', 'Via Torino 12', 'Milano', '20123', 'MI', '02 1234567', 45.4620, 9.1850, 'Alimentari', 'Supermercati Sole', 11),
 (2, '2', 'supermercati sole san donato', 'Via Emilia 5', 'San Donato Milanese', '20097', 'MI', '', 45.4170, 9.2670, 'Alimentari', 'Supermercati Sole', 11),
 (3, '3', 'elettrocasa roma', 'Via Appia 100', 'Roma', '00179', 'RM', '06 7654321', 41.8800, 12.5100, 'Elettronica', 'ElettroCasa', 12);
