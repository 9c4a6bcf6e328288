-- The servercore schema of the Security web app; applying it again changes nothing.
CREATE SCHEMA IF NOT EXISTS servercore;

CREATE TABLE IF NOT EXISTS servercore.alcatrazcredential (
	dbid uuid,
	credentialtarget text,
	publickeythumbprint text,
	userid text,
	authuserid text,
	loginname text,
	encryptedpassword text,
	created timestamp,
	modified timestamp
);

-- Each AIS database: its name, "ais" and its DbId as 32 lowercase hex digits, with its XML manifest;
-- ais00000000000000000000000000000000 holds the generic manifest.
CREATE TABLE IF NOT EXISTS servercore.aisdatabase (
	databasename text PRIMARY KEY,
	manifest text NOT NULL
);
