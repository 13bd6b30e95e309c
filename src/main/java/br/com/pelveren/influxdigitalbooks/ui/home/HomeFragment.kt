/*
 * Shows the books in a carousel and the units and lessons of the selected book in a vertical list.
 * onCreateView loads books from the database and builds each book's unit and lesson tree with
 * reloadMemoryTreeforBook. It then copies the selected book's units into listUnitsforBook, the
 * list the lesson adapter reads. Selecting a carousel item switches currentBook and refills that
 * list, while tapping the selected book starts a download whose outcome comes back through
 * notifyBook. currentBook must be set before the lesson adapter is built and before any click
 * callback runs.
 */
package br.com.pelveren.influxdigitalbooks.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelveren.influxdigitalbooks.R
import br.com.pelveren.influxdigitalbooks.data.AppDatabase
import br.com.pelveren.influxdigitalbooks.data.Book
import br.com.pelveren.influxdigitalbooks.data.Lesson
import br.com.pelveren.influxdigitalbooks.data.UnitData
import br.com.pelveren.influxdigitalbooks.ui.home.adapters.BooksAdapter
import br.com.pelveren.influxdigitalbooks.ui.pages.ScreenSlidePagerActivity
import br.com.pelveren.influxdigitalbooks.utils.DownloadUnzipBook
import br.com.pelveren.influxportaldoaluno.adapters.LessonRecyclerViewAdapter
import br.com.pelveren.influxportaldoaluno.utils.StringUtils

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gtomato.android.ui.widget.CarouselView

class HomeFragment : Fragment(), LessonRecyclerViewAdapter.ItemClickListener, DownloadUnzipBook.NotifyParent {
    private lateinit var homeViewModel: HomeViewModel
    /**
     * Shared with BooksAdapter, so flag changes on its items show up after a notify call.
     */
    private var listBooks = ArrayList<Book>()
    /**
     * Units parsed from the bundled asset file, filled on first need and then filtered by book
     * code for each book without downloaded units.
     */
    private var listUnits = ArrayList<UnitData>()
    private var listUnitsforBook = ArrayList<UnitData>()
    /**
     * Lessons parsed from the bundled asset file, loaded once like listUnits and matched to units
     * by unitid.
     */
    private var listLessons: List<Lesson> = ArrayList<Lesson>()

    lateinit var currentBook: Book
    private lateinit var adapterBooks: BooksAdapter
    private lateinit var adapterLessons: LessonRecyclerViewAdapter
    /**
     * Makes the carousel's first selection event a no-op, because onCreateView has already set
     * currentBook and the lesson list.
     */
    private var firstTime = true

    /**
     * Receives the result of the download started from the carousel click for the book at position
     * in listBooks. On success versionToUpdate 3 makes version 3, while 0 leaves version as it
     * was. The lesson list is refilled from currentBook, which can differ from the downloaded book
     * if the selection changed meanwhile.
     */
    override fun notifyBook(position: Int, success: Boolean) {
        if (success) {
            listBooks.get(position).isDownloading = false
            listBooks.get(position).downloaded = true
            listBooks.get(position).update = false
            if (listBooks.get(position).versionToUpdate > 0) listBooks.get(position).version = listBooks.get(position).versionToUpdate
            // When context is null the database update is skipped, but the in-memory book has
            // still changed.
            context?.let {
                AppDatabase.getAppDatabase(it).bookDao().update(listBooks.get(position))
            }
            // reloadMemoryTreeforBook returns early for a book that already has units, so such a
            // book keeps them unless the database now returns units for it.
            reloadMemoryTreeforBook(listBooks.get(position))
            loadUnitsForCurrentBook()
            adapterBooks.notifyDataSetChanged()
            adapterLessons.notifyDataSetChanged()
        } else {
            // Only the flag is reset, which lets the book be tapped again to retry.
            listBooks.get(position).isDownloading = false
            adapterBooks.notifyItemChanged(position)
            val snackbar: Snackbar = Snackbar.make(requireView().findViewById(R.id.fragment_home_mainview), "Erro ao descompactar arquivo zipado: " + listBooks.get(position).name + ",verifique a sua internet", Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }

    /**
     * Both lesson click handlers pass the book code and lesson id as extras; this one leaves
     * pageID unset.
     */
    override fun onLessonItemClick(view: View, position: Int, lesson: Lesson) {
        if (currentBook.downloaded){

                val intent = Intent(context, ScreenSlidePagerActivity::class.java)
                val bundle = Bundle()
                bundle.putString("bookID", currentBook.code)
                bundle.putString("lessonID", lesson.id)
                intent.putExtras(bundle)
                startActivity(intent)

        }else{
            val snackbar: Snackbar = Snackbar.make(requireView().findViewById(R.id.fragment_home_mainview), "Livro ainda não foi baixado", Snackbar.LENGTH_LONG)
            snackbar.show()

        }

    }

    override fun onLessonCAItemClick(view: View, position: Int, lesson: Lesson){
        if (currentBook.downloaded) {
            val intent = Intent(context, ScreenSlidePagerActivity::class.java)
            val bundle = Bundle()
            bundle.putString("bookID", currentBook.code)
            bundle.putString("lessonID", lesson.id)
            // This pageID extra is the only difference from onLessonItemClick.
            bundle.putString("pageID", "CA")
            intent.putExtras(bundle)
            startActivity(intent)
        }else{
            val snackbar: Snackbar = Snackbar.make(requireView().findViewById(R.id.fragment_home_mainview), "Livro ainda não foi baixado", Snackbar.LENGTH_LONG)
            snackbar.show()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_home, container, false)

        listBooks.clear()
        // Replaces the contents rather than the list object, so adapterBooks and the callbacks
        // keep working on the same list.
        listBooks.addAll(AppDatabase.getAppDatabase(requireContext()).bookDao().getAll())
// An exception while loading any book's tree stops the remaining books from loading; it is
// recorded and logged, and the view is still built.
try{
        if (listBooks.isNotEmpty()) {
            // The first book returned by the database becomes the initial selection.
            currentBook = listBooks.get(0)
            for (b in listBooks) {
                reloadMemoryTreeforBook(b)
            }
        }
    }
       catch (e: Exception) {
           FirebaseCrashlytics.getInstance().recordException(e)
           e.message?.let {
               Log.e("Error",it)
           }
       }
        adapterBooks = BooksAdapter(listBooks, context)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setTransformer(CarouselInverseTimeMachineViewTransformer())
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).adapter = adapterBooks
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setGravity(Gravity.CENTER_HORIZONTAL)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setInfinite(false)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setClickToScroll(false)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setClipChildren(false)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setExtraVisibleChilds(3)
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setOnItemSelectedListener(object : CarouselView.OnItemSelectedListener {
            override fun onItemSelected(carousel: CarouselView, position: Int, offset: Int, adapter: RecyclerView.Adapter<*>) {
                if (!firstTime){
                    view?.findViewById<RecyclerView>(R.id.fragment_home_recyclerview_lessons)!!
                        .scrollToPosition(0)
                    // position indexes listBooks directly, because the carousel adapter is built
                    // on the same list.
                    currentBook = listBooks.get(position)
                    loadUnitsForCurrentBook()
                    // The lesson adapter keeps its own book reference, so it needs updateBook as
                    // well as the refilled unit list.
                    adapterLessons.updateBook(currentBook)
                    adapterLessons.notifyDataSetChanged()
                }

                firstTime = false
            }

            override fun onItemDeselected(carousel: CarouselView, position: Int, offset: Int, adapter: RecyclerView.Adapter<*>) {
            }

        })
        root.findViewById<CarouselView>(R.id.fragment_home_recyclerview_books).setOnItemClickListener(object : CarouselView.OnItemClickListener {
            override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, index: Int, position: Int) {
                // indexOf gives -1 when currentBook is not in listBooks, and -1 matches no
                // position.
                val currentBookPosition = listBooks.indexOf(currentBook)
                // Start the download only when the tapped item is the selected, active book that is missing or outdated
                if (currentBook.active && !currentBook.isDownloading && ((currentBookPosition == position) || (currentBookPosition == position + 2)) && (!currentBook.downloaded || currentBook.update)) {
                    // isDownloading stops a second tap from starting another download until
                    // notifyBook clears it.
                    listBooks.get(currentBookPosition).isDownloading = true
                    adapterBooks.notifyDataSetChanged()
                    // This fragment is passed as the NotifyParent together with
                    // currentBookPosition, which notifyBook later receives as position.
                    DownloadUnzipBook(this@HomeFragment,currentBook,context!!,currentBookPosition)
                }
            }

        })
        // Either branch leaves listUnitsforBook holding the selected book's units before the
        // lesson adapter is created; with no books, neither runs.
        if (this::currentBook.isInitialized) {
            loadUnitsForCurrentBook()
        }else if(listBooks.isNotEmpty()){
            currentBook = listBooks[0]
            loadUnitsForCurrentBook()
        }
        // loadUnitsForCurrentBook refills listUnitsforBook in place instead of replacing it, so
        // the list object given here stays the one being refilled.
        adapterLessons = LessonRecyclerViewAdapter(requireContext(), listUnitsforBook, currentBook)
        adapterLessons.setClickListener(this)
        val linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        root.findViewById<RecyclerView>(R.id.fragment_home_recyclerview_lessons).layoutManager = linearLayoutManager
        root.findViewById<RecyclerView>(R.id.fragment_home_recyclerview_lessons).adapter = adapterLessons
        return root
    }

    /**
     * The unit objects are shared with currentBook.listUnit, so resetting animated here also
     * changes them there. Callers must notify adapterLessons afterwards.
     */
    fun loadUnitsForCurrentBook(){
        listUnitsforBook.clear()
        listUnitsforBook.addAll(currentBook.listUnit)
        for (i in listUnitsforBook){
            i.animated = false
        }
    }

    // Fills the book's units and lessons from the database, else from the downloaded JSON files, else from the bundled assets
    fun reloadMemoryTreeforBook(book: Book){
        // Database units take priority: when any exist, a unit's lessons are replaced only if the
        // database has lessons for that unit.
        var units = AppDatabase.getAppDatabase(requireContext()).unitDataDao().getUnitDatasfromBook(book.code)
        if (units.size > 0){
            book.listUnit = units as ArrayList<UnitData>
            for (unit in book.listUnit){
                var lessons = AppDatabase.getAppDatabase(requireContext()).lessonDao().getLessonsfromUnit(unit.id)
                if (lessons.size > 0){
                    unit.listLesson = lessons as ArrayList<Lesson>
                }

            }
        }
        // A book that already has units, from the database or from an earlier call, skips the JSON
        // files entirely.
        if (book.listUnit.size > 0) return

        var gson: Gson = Gson()
        // For a book code B1, this reads the file at the external files dir, then
        // livros/digitalbooks/B1/units.json.
        var bookJson = StringUtils.getJsonDataFromBookLocation(path = requireActivity().getExternalFilesDir("livros")!!.absolutePath+"/"+"digitalbooks"+"/"+book.code+"/"+"units.json")
        if (bookJson != null && bookJson.isNotEmpty()) {
            var listUnit: ArrayList<UnitData> = gson.fromJson(bookJson, object : TypeToken<java.util.ArrayList<UnitData>>() {}.type)
            // Clearing and then adding keeps the book's existing list object.
            book.listUnit.clear()
            book.listUnit.addAll(listUnit)
        } else {
            // Asset fallback: units for all books are parsed once and cached in listUnits, then
            // this book's units are picked by bookid.
            if (listUnits.isEmpty()) {
                var applicationContext: Context = requireContext().applicationContext

                var listUnit: ArrayList<UnitData> = gson.fromJson(StringUtils.getJsonDataFromAsset(applicationContext, "DIGITALBOOK/units.json"), object : TypeToken<java.util.ArrayList<UnitData>>() {}.type)
                listUnits = listUnit
            }
            for (unit in listUnits) {
                if (book.code == unit.bookid) {
                    book.listUnit.add(unit)
                }
            }
        }
        // Lessons come from the downloaded lessons.json when it exists, whatever the source of the
        // units was, and otherwise from the cached asset lessons.
        bookJson = StringUtils.getJsonDataFromBookLocation(path = requireActivity().getExternalFilesDir("livros")!!.absolutePath+"/"+"digitalbooks"+"/"+book.code+"/"+"lessons.json")
        if (bookJson != null && bookJson.isNotEmpty()) {
            var listLesson: List<Lesson> = gson.fromJson(bookJson, object : TypeToken<List<Lesson?>?>() {}.type)

            for (unit in book.listUnit) {
                // Each unit gets a fresh list, so lessons whose unitid matches no unit of this
                // book are dropped.
                unit.listLesson = ArrayList()
                for (lesson in listLesson) {
                    if (lesson.unitid == unit.id) {
                        unit.listLesson.add(lesson)
                    }
                }
            }
        } else {
            // Parsed once per fragment instance and reused for every later book.
            if (listLessons.isEmpty()) {
                var applicationContext: Context = requireContext().applicationContext

                var listLesson: List<Lesson> = gson.fromJson(StringUtils.getJsonDataFromAsset(applicationContext, "DIGITALBOOK/lessons.json"), object : TypeToken<List<Lesson?>?>() {}.type)
                listLessons = listLesson

            }

            for (unit in book.listUnit) {
                unit.listLesson = ArrayList()
                for (lesson in listLessons) {
                    if (lesson.unitid == unit.id) {
                        unit.listLesson.add(lesson)
                    }
                }
            }
        }
    }



}
