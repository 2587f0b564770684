/*
 * Lists the saved vibration records. onCreate builds an empty list, lets DatabaseHelper fill it,
 * and hands that same list object to RecycleAdapter, which shows one row per record in a vertical
 * RecyclerView with dividers. Because both hold the same list, the adapter's deletions change the
 * list the helper filled. The interstitial counter is checked once the list is attached.
 */
package com.quanoria.android.apps.vibration.meter

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import com.quanoria.android.apps.vibration.meter.helpers.InterstitialHelper

class RecycleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycle)
        //Basic stuff
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        mToolbar.setNavigationOnClickListener { finish() }
        val vibrationList: ArrayList<VibrationModel> = ArrayList()
        //InitAdapter
        val mRecyclerView: RecyclerView = findViewById(R.id.recycler_view)
        val dataBaseHelper = DatabaseHelper(this, vibrationList)
        // Fills vibrationList from the database before the adapter is attached.
        dataBaseHelper.getData()
        // Tells RecyclerView that item changes do not alter its own size, so updates such as
        // removals need no full relayout of the parent.
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration =
            DividerItemDecoration(mRecyclerView.context, DividerItemDecoration.VERTICAL)
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        val adapter = RecycleAdapter(vibrationList, this)
        mRecyclerView.adapter = adapter
        InterstitialHelper(
            this,
            MainActivity.INTERSTITIAL_COUNTER,
            0,
            "ca-app-pub-0000000000000000/0000000000",
            getString(R.string.loading_ad)
        ).checkInterstitialCounter()
    }
}
