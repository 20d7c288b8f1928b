#!/usr/bin/env python3
"""Builds the data assets in src/main/assets: the gzip'd SQLite dbs and the heading files.

Needs Debian's bible-kjv package (the `bible` command) for the King James text.
Output is deterministic: same input and SQLite version give the same bytes.
Run from anywhere: python3 tools/make_assets.py
"""
import gzip
import os
import re
import sqlite3
import subprocess
import tempfile

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")

# Dictionary entries: term, text, book code, chapter, verse, abbreviation.
# The reference is appended as " See <abbr> <chapter>:<verse>." and holds the only ':' of the
# description, because DictionaryFragment reads chapter and verse around the first ':'.
# An entry with no book code has a ":" but no reference: its chapter and verse do not parse, and a
# tap on it falls back to Genesis 1:1.
DICTIONARY = [
    ("Aaron", "Elder brother of Moses and the first high priest of Israel.", "02O", 4, 14, "Ex"),
    ("Abraham", "Father of the Hebrew nation, called by God out of Ur of the Chaldees.", "01O", 12, 1, "Gen"),
    ("Amen", "So be it: a word of assent at the end of a prayer or a praise.", None, 0, 0, ""),
    ("Bethlehem", "Town in Judah, birthplace of David and of Jesus.", "40N", 2, 1, "Matt"),
    ("Canaan", "The land promised to Abraham and his descendants.", "01O", 17, 8, "Gen"),
    ("David", "Second king of Israel, son of Jesse, and writer of many psalms.", "09O", 16, 13, "1 Sam"),
    ("Eden", "The garden where God placed the first man and woman.", "01O", 2, 8, "Gen"),
    ("Elijah", "Prophet of Israel in the days of king Ahab.", "11O", 17, 1, "1 Kgs"),
    ("Galilee", "Northern region of Israel where Jesus did much of his teaching.", "40N", 4, 23, "Matt"),
    ("Jerusalem", "City taken by David and made the capital of Israel.", "10O", 5, 6, "2 Sam"),
    ("Jordan", "River flowing south into the Dead Sea, where Jesus was baptized.", "40N", 3, 13, "Matt"),
    ("Moses", "Leader and lawgiver who brought Israel out of Egypt.", "02O", 3, 10, "Ex"),
    ("Nazareth", "Town in Galilee where Jesus grew up.", "42N", 2, 51, "Luke"),
    ("Paul", "Apostle to the Gentiles, formerly called Saul of Tarsus.", "44N", 13, 9, "Acts"),
    ("Sinai", "Mountain where God gave the law to Moses.", "02O", 19, 20, "Ex"),
    ("Zion", "Hill of Jerusalem, and a name for the city and the people of God.", "10O", 5, 7, "2 Sam"),
]

# Hymnal tables (first stanzas of public-domain hymns); ids run from 1 without gaps up to the count the app offers,
# each table taking its own hymns first, then the others in turn.
HYMN_COUNTS = {"cc": 581, "nc": 400, "hcc": 613, "adv": 610, "hc": 640, "ccb": 450}
HYMNS = {
    "cc": [
        ("Amazing Grace", "Amazing grace! how sweet the sound\nThat saved a wretch like me!\nI once was lost, but now am found,\nWas blind, but now I see."),
        ("Holy, Holy, Holy", "Holy, holy, holy! Lord God Almighty!\nEarly in the morning our song shall rise to thee;\nHoly, holy, holy, merciful and mighty!\nGod in three persons, blessed Trinity!"),
        ("Rock of Ages", "Rock of Ages, cleft for me,\nLet me hide myself in thee;\nLet the water and the blood,\nFrom thy wounded side which flowed,\nBe of sin the double cure,\nSave from wrath and make me pure."),
    ],
    "nc": [
        ("O God, Our Help in Ages Past", "O God, our help in ages past,\nOur hope for years to come,\nOur shelter from the stormy blast,\nAnd our eternal home."),
        ("Joy to the World", "Joy to the world! the Lord is come;\nLet earth receive her King;\nLet every heart prepare him room,\nAnd heaven and nature sing."),
        ("When I Survey the Wondrous Cross", "When I survey the wondrous cross\nOn which the Prince of glory died,\nMy richest gain I count but loss,\nAnd pour contempt on all my pride."),
    ],
    "hcc": [
        ("All Hail the Power of Jesus' Name", "All hail the power of Jesus' name!\nLet angels prostrate fall;\nBring forth the royal diadem,\nAnd crown him Lord of all."),
        ("Come, Thou Fount of Every Blessing", "Come, thou Fount of every blessing,\nTune my heart to sing thy grace;\nStreams of mercy, never ceasing,\nCall for songs of loudest praise."),
        ("Doxology", "Praise God, from whom all blessings flow;\nPraise him, all creatures here below;\nPraise him above, ye heavenly host;\nPraise Father, Son, and Holy Ghost."),
    ],
    "adv": [
        ("A Mighty Fortress Is Our God", "A mighty fortress is our God,\nA bulwark never failing;\nOur helper he amid the flood\nOf mortal ills prevailing."),
        ("Abide with Me", "Abide with me; fast falls the eventide;\nThe darkness deepens; Lord, with me abide;\nWhen other helpers fail and comforts flee,\nHelp of the helpless, O abide with me."),
        ("What a Friend We Have in Jesus", "What a friend we have in Jesus,\nAll our sins and griefs to bear!\nWhat a privilege to carry\nEverything to God in prayer!"),
    ],
    "hc": [
        ("Blessed Assurance", "Blessed assurance, Jesus is mine!\nO what a foretaste of glory divine!\nHeir of salvation, purchase of God,\nBorn of his Spirit, washed in his blood."),
        ("It Is Well with My Soul", "When peace, like a river, attendeth my way,\nWhen sorrows like sea billows roll;\nWhatever my lot, thou hast taught me to say,\nIt is well, it is well with my soul."),
        ("Nearer, My God, to Thee", "Nearer, my God, to thee, nearer to thee!\nE'en though it be a cross that raiseth me,\nStill all my song shall be,\nNearer, my God, to thee;\nNearer, my God, to thee, nearer to thee!"),
    ],
    "ccb": [
        ("Jesus Loves Me", "Jesus loves me! this I know,\nFor the Bible tells me so;\nLittle ones to him belong;\nThey are weak, but he is strong."),
        ("Silent Night", "Silent night, holy night,\nAll is calm, all is bright\nRound yon virgin mother and child.\nHoly infant so tender and mild,\nSleep in heavenly peace,\nSleep in heavenly peace."),
        ("Just As I Am", "Just as I am, without one plea,\nBut that thy blood was shed for me,\nAnd that thou bidd'st me come to thee,\nO Lamb of God, I come, I come!"),
    ],
}

# Section headings: LIVRO@CAP@VERSE@Title[@Subtitle]; the first line is skipped by the readers.
HEADER = "# LIVRO@CAP@VERSE@Title[@Subtitle]"
HEADINGS = {
    "libcompatv3.jar": ["01O@1@1@The Creation@The heaven and the earth", "01O@2@8@The Garden of Eden",
                        "40N@5@1@The Sermon on the Mount", "43N@3@1@Jesus and Nicodemus"],
    "libcompatv4.jar": ["01O@1@1@The Creation", "43N@1@1@The Word Became Flesh"],
    "libcompatv5.jar": ["01O@1@1@A Criação"],
    "libcompatv6.jar": ["01O@1@1@La creación"],
}


def read_kjv():
    """Returns (capitulo, _id, livro, texto, versiculo) rows in canonical order."""
    out = subprocess.run(["bible", "-f", "Gen1:1-Rev22:21"], cwd="/", stdin=subprocess.DEVNULL,
                         capture_output=True, check=True, text=True, encoding="ascii").stdout
    books, rows = [], []
    for line in out.splitlines():
        m = re.fullmatch(r"(\d?[A-Za-z]+)(\d+):(\d+) (.+)", line)
        abbr, chap, verse, text = m.group(1), int(m.group(2)), int(m.group(3)), m.group(4).strip()
        if not books or books[-1] != abbr:
            books.append(abbr)
        n = len(books)
        livro = "%02d%s" % (n, "O" if n <= 39 else "N")
        rows.append((chap, len(rows) + 1, livro, text, verse))
    assert len(books) == 66 and len(set(books)) == 66, books
    # Chapters 1..C per book and verses 1..V per chapter, contiguous.
    prev = None
    for chap, _, livro, text, verse in rows:
        assert not re.search(r"[<>&{}]", text), text
        if prev is None or prev[0] != livro:
            assert (chap, verse) == (1, 1), (livro, chap, verse)
        elif prev[1] != chap:
            assert (chap, verse) == (prev[1] + 1, 1), (livro, chap, verse)
        else:
            assert verse == prev[2] + 1, (livro, chap, verse)
        prev = (livro, chap, verse)
    return rows


def build_db(fill):
    """Creates a db with android_metadata and user_version 1, lets fill() add the rest, returns bytes."""
    fd, path = tempfile.mkstemp(suffix=".db")
    os.close(fd)
    os.remove(path)
    try:
        db = sqlite3.connect(path)
        db.execute("PRAGMA journal_mode = DELETE")
        db.execute("CREATE TABLE android_metadata (locale TEXT)")
        db.execute("INSERT INTO android_metadata VALUES ('en_US')")
        fill(db)
        db.execute("PRAGMA user_version = 1")
        db.commit()
        db.execute("VACUUM")
        db.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        os.remove(path)


def add_dictionary(db, prefix):
    db.execute("CREATE TABLE dicionario (termo TEXT NOT NULL, descricao TEXT NOT NULL)")
    for term, text, livro, chap, verse, abbr in DICTIONARY:
        if livro is None:
            db.execute("INSERT INTO dicionario VALUES (?, ?)", (prefix + term, text))
            continue
        desc = "%s See %s %d:%d." % (text, abbr, chap, verse)
        assert desc.count(":") == 1 and 1 <= chap <= 99, desc
        db.execute("INSERT INTO dicionario VALUES (?, ?)", (prefix + term, desc))


def fill_main(rows):
    def fill(db):
        db.execute("CREATE TABLE bible (capitulo INTEGER NOT NULL, _id INTEGER PRIMARY KEY, "
                   "livro TEXT NOT NULL, texto TEXT NOT NULL, versiculo INTEGER NOT NULL)")
        db.executemany("INSERT INTO bible VALUES (?, ?, ?, ?, ?)", rows)
        db.execute("CREATE INDEX bible_lcv ON bible (livro, capitulo, versiculo)")
        add_dictionary(db, "")
        for livro, chap, verse in [(e[2], e[3], e[4]) for e in DICTIONARY if e[2]]:
            assert db.execute("SELECT count(*) FROM bible WHERE livro = ? AND capitulo = ? AND versiculo = ?",
                              (livro, chap, verse)).fetchone()[0] == 1, (livro, chap, verse)
        for table, hymns in HYMNS.items():
            pool = hymns + [hymn for others in HYMNS.values() for hymn in others if hymn not in hymns]
            db.execute("CREATE TABLE %s (id INTEGER NOT NULL, titulo TEXT NOT NULL, texto TEXT NOT NULL)" % table)
            db.executemany("INSERT INTO %s VALUES (?, ?, ?)" % table,
                           [(i + 1,) + pool[i % len(pool)] for i in range(HYMN_COUNTS[table])])
    return fill


def write_gz(name, data):
    path = os.path.join(ASSETS, name)
    with open(path, "wb") as f:
        f.write(gzip.compress(data, compresslevel=9, mtime=0))
    print("%s: %d bytes (%d uncompressed)" % (name, os.path.getsize(path), len(data)))


def main():
    os.makedirs(ASSETS, exist_ok=True)
    rows = read_kjv()
    write_gz("kjv_apocrypha.jpg", build_db(fill_main(rows)))
    write_gz("libplayservices.jpg", build_db(lambda db: add_dictionary(db, "   ")))
    for name, lines in HEADINGS.items():
        for line in lines:
            fields = line.split("@")
            assert len(fields) >= 4 and fields[2].isdigit(), line
        write_gz(name, ("\n".join([HEADER] + lines) + "\n").encode("utf-8"))
    print("bible rows: %d" % len(rows))


if __name__ == "__main__":
    main()
