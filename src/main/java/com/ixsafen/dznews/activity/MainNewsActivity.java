/*
 * Builds the main screen from the left menu JSON cached for the current area code. The same text
 * is parsed twice, into channels for the titles and into raw maps, so both arrays share positions.
 * The first channel's index fragment fills the main area, and a tap on a menu row opens the
 * channel screen with that row's channel and map. showLeftMenu reaches the drawer through the
 * static current reference set in onCreate and cleared in onDestroy.
 */
package com.ixsafen.dznews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.activity.templete.Activity15002;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.fragment.templete.SimpleIndexFragment;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the home index of the first left-menu channel, with the left menu in a drawer.
 */
public class MainNewsActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * The live main screen, or null. Only the same instance clears it, so a newer screen created
	 * before an older one is destroyed stays reachable.
	 */
	private static MainNewsActivity current;
	private DrawerLayout drawerLayout;
	private ListView leftMenuList;
	private List<NewsChannel> channels = new ArrayList<NewsChannel>();
	private Map[] menuEntries;

	/**
	 * Opens the left menu of the running main screen.
	 */
	public static void showLeftMenu() {
		if (current != null) {
			current.drawerLayout.openDrawer(current.leftMenuList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_news);
		current = this;
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		leftMenuList = (ListView) findViewById(R.id.leftMenuList);

		List<String> titles = new ArrayList<String>();
		String menuJson = DataDao.getInstance().findLeftMenu(this, DeviceInfo.areaCode);
		NewsChannel[] menu = JsonUtils.jsonToObject(menuJson, NewsChannel[].class);
		// Parsed again as maps so a row's raw fields can go to the next screen; index i here
		// matches channels.get(i) because both come from the same JSON array.
		menuEntries = JsonUtils.jsonToObject(menuJson, Map[].class);
		if (menu != null) {
			for (NewsChannel channel : menu) {
				channels.add(channel);
				titles.add(channel.getTitle());
			}
		}
		leftMenuList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		leftMenuList.setOnItemClickListener(this);
		// With no cached menu, or text that fails to parse, the list is empty and the main area
		// stays blank.
		if (!channels.isEmpty()) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mainContent, new SimpleIndexFragment(channels.get(0))).commit();
		}
		((NewsApplication) getApplication()).requestLocation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Activity15002.class);
		intent.putExtra("channel", channels.get(position));
		intent.putExtra("news", (Serializable) menuEntries[position]);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
