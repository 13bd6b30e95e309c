/*
 * Exercises the DAOs of AppDatabase directly under Robolectric, with no server. Each test calls
 * destroyInstance before getAppDatabase and again afterwards, so it works on its own instance. The
 * tests pin down three things: which fields key an upsert (the same key replaces the row, a
 * different key adds one), which column each query filters on, and the order some lists come back
 * in.
 */
package br.com.pelveren.influxdigitalbooks.data

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private lateinit var database: AppDatabase

    @Before
    fun open() {
        AppDatabase.destroyInstance()
        database = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = AppDatabase.destroyInstance()

    /**
     * Every test book shares the same values except code, name and bookCode. The sixth argument,
     * 1001, is the value that getBooksfromUser and countfromUser are later queried with.
     */
    private fun book(code: String, bookCode: String) =
        Book(code, "Book $code", null, 1, null, "1001", null, null, 1, null, null, true, false, false).apply { this.bookCode = bookCode }

    @Test
    fun upsertTwiceKeepsOneUpdatedRow() {
        database.userDao().upsert(User(influxCode = "1001", name = "Ana"))
        // A second upsert with the same influxCode replaces the name instead of adding a row.
        database.userDao().upsert(User(influxCode = "1001", name = "Ana Souza"))
        assertEquals("Ana Souza", database.userDao().find("1001")!!.name)

        database.pageDataRecordDao().upsert(PageDataRecord("field", "ENG1", "P1", "one", Date(), Date()))
        database.pageDataRecordDao().upsert(PageDataRecord("field", "ENG1", "P1", "two", Date(), Date()))
        // A count of 1 after two upserts shows that the first field keys the page record, and the
        // value read back is the last one written.
        assertEquals(1, database.pageDataRecordDao().countfromPageDataRecord("field"))
        assertEquals("two", database.pageDataRecordDao().find("field")!!.value)

        database.questionDao().upsert(Question("Q1", "E1", "WRITE", "1", "", "", "", "", true, false, "a"))
        // Q1 is upserted again with a new last answer, and find returns "b", so questions are
        // keyed by id.
        database.questionDao().upsert(Question("Q1", "E1", "WRITE", "1", "", "", "", "", true, true, "b"))
        assertEquals("b", database.questionDao().find("Q1")!!.lastAnswer)
    }

    @Test
    fun booksByCodeAndEnrolmentsByBookCode() {
        database.bookDao().upsertAll(listOf(book("ENG1", "ENG1-2026"), book("ESP1", "ESP1-2025")))
        // The second batch repeats ENG1 with downloaded set. The count stays at 2 and the stored
        // row takes the new flag, so upsertAll replaces by code.
        database.bookDao().upsertAll(listOf(book("ENG1", "ENG1-2026").apply { downloaded = true }))
        assertEquals(2, database.bookDao().count())
        assertEquals(true, database.bookDao().find("ENG1")!!.downloaded)
        // An unknown code yields null rather than an exception.
        assertNull(database.bookDao().find("XXX"))
        assertEquals(2, database.bookDao().getBooksfromUser("1001")!!.size)
        assertEquals(2, database.bookDao().countfromUser("1001"))

        database.matriculaDao().upsertAll(listOf(
            Matricula("M1", "ENG1", "ENG1-2026", "English", "2026-01-01", "2099-12-31", "1"),
            Matricula("M2", "ESP1", "ESP1-2025", "Español", "2025-01-01", "2025-12-31", "0")))
        // Only M2 matches, so the lookup compares the enrolment's third field, which is the full
        // book code and not the short code ESP1.
        assertEquals(listOf("M2"), database.matriculaDao().getByBookCode("ESP1-2025").map { it.id })
    }

    @Test
    fun markersAndAnnotationsPerBookAndUserDeletedByPageAndUser() {
        val markers = database.markerDao()
        // P2 is inserted before P1, yet the query returns P1 first, so results are not in
        // insertion order. The row of user 1002 and the ESP1 marker are left out.
        markers.upsert(Marker("P2", "1001", 1, "Listen", "L1", "Lesson 1", "ENG1", "now", true))
        markers.upsert(Marker("P1", "1001", 0, "Hello", "L1", "Lesson 1", "ENG1", "now", true))
        markers.upsert(Marker("P1", "1002", 0, "Hello", "L1", "Lesson 1", "ENG1", "now", true))
        markers.upsert(Marker("S1", "1001", 0, "Hola", "SL1", "Lección 1", "ESP1", "now", true))
        assertEquals(listOf("P1", "P2"), markers.getMarkersfromBook("ENG1", "1001").map { it.pageid })
        // Deleting by page and user removes exactly one row and returns that count. The same page
        // of user 1002 stays.
        assertEquals(1, markers.deleteByPageUser("P1", "1001"))
        assertEquals(1, markers.countfromMarker("P1", "1002"))

        val annotations = database.annotationDao()
        annotations.upsert(Annotation("P1", "1001", 0, "Hello", "L1", "Lesson 1", "ENG1", "now", "first"))
        // A second annotation for the same page and user replaces the text. find returns "edited"
        // and the delete count of 1 confirms there was one row.
        annotations.upsert(Annotation("P1", "1001", 0, "Hello", "L1", "Lesson 1", "ENG1", "now", "edited"))
        assertEquals("edited", annotations.findAnnotationbyPage("P1", "1001")!!.annotation)
        assertEquals(0, annotations.countfromAnnotation("P1", "1002"))
        assertEquals(1, annotations.deleteByPageUser("P1", "1001"))
        assertEquals(0, annotations.countfromAnnotation("P1", "1001"))
    }

    @Test
    fun exerciseStatusPerExerciseAndUserAndQuestionsOfAnExercise() {
        val statuses = database.exerciseStatusDao()
        // Statuses are keyed by exercise and user together. The second upsert replaces the first,
        // leaving bestResult 100, and the third adds a row for user 1002.
        statuses.upsert(ExerciseStatus("E1", "1001", lastTryCorrects = 1))
        statuses.upsert(ExerciseStatus("E1", "1001", lastTryCorrects = 2, bestResult = 100))
        statuses.upsert(ExerciseStatus("E1", "1002"))
        assertEquals(100, statuses.find("E1", "1001")!!.bestResult)
        assertEquals(1, statuses.countfromExerciseStatus("E1", "1002"))
        assertEquals(0, statuses.countfromExerciseStatus("E2", "1001"))

        database.questionDao().upsertAll(listOf(
            Question("Q1", "E1", "WRITE", "1", "", "", "", "", false, false, ""),
            Question("Q2", "E1", "WRITE", "2", "", "", "", "", false, false, ""),
            Question("Q3", "E2", "WRITE", "1", "", "", "", "", false, false, "")))
        // Only Q1 and Q2 belong to E1, and they come back in that order. Q3 of E2 is excluded even
        // though its step number, 1, matches Q1's.
        assertEquals(listOf("Q1", "Q2"), database.questionDao().getQuestionsfromExerciseStep("E1")!!.map { it.id })
    }

    @Test
    fun lessonsOfAUnitAndOfABookAndUnitsOfABook() {
        // U2 belongs to ESP1, so only U1 comes back for ENG1 below.
        database.unitDataDao().upsertAll(listOf(UnitData("U1", "ENG1", "Unit 1", "Hello"), UnitData("U2", "ESP1", "Unidad 1", "Hola")))
        // bookID is set apart from the constructor, and getLessonsfromBook filters on it. SL1 is
        // the only lesson with bookID ESP1.
        database.lessonDao().upsertAll(listOf(
            Lesson("L1", "U1", "Lesson 1", "Greetings", true).apply { bookID = "ENG1" },
            Lesson("L2", "U1", "Lesson 2", "Numbers", false).apply { bookID = "ENG1" },
            Lesson("SL1", "U2", "Lección 1", "Saludos", true).apply { bookID = "ESP1" }))
        database.exerciseDao().upsertAll(listOf(Exercise("E1", "L1", "WRITE", 1, "Write", "", "", true, "")))
        assertEquals(listOf("U1"), database.unitDataDao().getUnitDatasfromBook("ENG1").map { it.id })
        assertEquals(listOf("L1", "L2"), database.lessonDao().getLessonsfromUnit("U1").map { it.id })
        assertEquals(listOf("SL1"), database.lessonDao().getLessonsfromBook("ESP1").map { it.id })
        // L2 was stored with its fifth argument false, and hasExercise reads back false.
        assertEquals(false, database.lessonDao().find("L2")!!.hasExercise)
        assertEquals("Unit 1", database.unitDataDao().find("U1")!!.title)
        // E1 names L1 as its lesson, so it is the only exercise found for L1.
        assertEquals(listOf("E1"), database.exerciseDao().getExercisesfromLesson("L1")!!.map { it.id })
    }
}
