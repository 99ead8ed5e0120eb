/*
 * Shows one transit route on a map: stop markers, live vehicle markers and, for a tapped stop,
 * arrival predictions plus a street-level view in a sliding panel. Three AsyncTask subclasses
 * fetch NextBus XML feeds through OpenHttpConnection and the pull parsers off the main thread,
 * then add markers in onPostExecute on the main thread. Each task captures the route number and
 * marker list when it is created, and drops its result if the activity has since swapped in a new
 * list because another route was picked from the drawer. The options menu stays a disabled
 * "Loading..." placeholder until stopsLoaded is set, then offers per-direction stop filters built
 * from the parsed directions.
 */
package com.landetia.bus.mbtatracker;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own sliding-panel, map-click and drawer-item listener; the registrations are made in
 * onCreate.
 */
public class RouteMapActivity extends AppCompatActivity implements SlidingUpPanelLayout.PanelSlideListener, GoogleMap.OnMapClickListener, AdapterView.OnItemClickListener {
    /**
     * Stop markers for the route shown now. onItemClick replaces the list object rather than
     * clearing it, and each task compares its captured list with this field by identity to notice
     * a route change.
     */
    ArrayList<BusStopMarker> stopMarkers;
    /**
     * Vehicle markers for the route. The refresh menu item clears this same list in place, so the
     * new UpdateVehicleLocation it starts captures and later matches this same object.
     */
    ArrayList<BusStopMarker> vehicleMarkers;
    private GoogleMap map;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private ListView mDrawerList;

    final String TTC_BASEURL = "http://m.ttc.ca/Routes/";
    final String TTC_ENDURL = "/m-index.jsp";
    /**
     * Nine entries so a heading near 360 degrees maps back to North: 350 / 45 = 7.78, which rounds
     * to index 8.
     */
    final String[] CARDINALDIRECTIONS = {"North", "Northeast", "East", "Southeast", "South", "Southwest", "West", "Northwest", "North"};
    String routeNum;

    /**
     * stopsLoaded switches onPrepareOptionsMenu from the placeholder to the real menu;
     * vehiclesLoaded blocks a new vehicle refresh while one is pending.
     */
    boolean stopsLoaded;
    boolean vehiclesLoaded;
    /**
     * Set by the marker click listener: selectedStopId goes into the prediction request,
     * selectedMarker picks which stop marker receives the result.
     */
    int selectedStopId;
    int selectedMarker;

    AdLayout mAdLayout;

    @Bind(R.id.sliding_layout) SlidingUpPanelLayout panelLayout;
    @Bind(R.id.streetview_container) StreetViewPanoramaView mStreetViewPanoramaView;
    private StreetViewPanorama mStreetViewPanorama;

    //Starbucks
    StarbucksFeedDbAdapter dbAdapter;
    private ArrayList<LocationFeed> starbucks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_routemap);
        ButterKnife.bind(this);
        panelLayout.setPanelSlideListener(this);

        mTitle = mDrawerTitle = getTitle();

        // Requires the launching intent to carry a routeNum extra; getExtras() returns null when
        // there are no extras, and this line then throws.
        routeNum = getIntent().getExtras().getString("routeNum");
        setTitle("Route #" + routeNum);
        stopMarkers = new ArrayList<>();

        //Loading map
        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.gmMap)).getMap();
        map.setTrafficEnabled(true);
        map.setBuildingsEnabled(true);
        map.setOnMapClickListener(this);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        selectedStopId = selectedMarker = 0;
        vehiclesLoaded = stopsLoaded = false;

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker mkr) {
                // Only stop markers start a prediction fetch; vehicle and location markers find no
                // match and fall through.
                for(int i=0; i<stopMarkers.size(); i++) {
                    if(mkr.equals(stopMarkers.get(i).getMarker())) {
                        selectedMarker = i;
                        selectedStopId = stopMarkers.get(i).getStopId();
                        stopMarkers.get(i).getMarker().setSnippet("Loading predictions...");
                        new UpdateStopPrediction().execute("");
                        break;
                    }
                }
                // Returning false keeps the map's default handling, which centres on the marker
                // and opens its info window with the loading snippet.
                return false;
            }
        });
        map.setInfoWindowAdapter(new PredictionInfoWindow(getLayoutInflater()));

        //On load, clear all stops and run the update on all the stops and vehicle locations
        stopMarkers = new ArrayList<>();
        vehicleMarkers = new ArrayList<>();
        // Three independent background loads; their onPostExecute methods run on the main thread
        // in whatever order the loads finish.
        new InitializeBusStops().execute("");
        new UpdateVehicleLocation().execute("");
        new LoadStarbucksTask().execute();

        //Add the amazon ad
        AddAdView();

        //Setup the streetview
        mStreetViewPanoramaView.onCreate(savedInstanceState);
        mStreetViewPanoramaView.getStreetViewPanoramaAsync(
            new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
                    mStreetViewPanorama = panorama;
                    // Starting position only; UpdateStopPrediction moves the panorama to each
                    // tapped stop.
                    panorama.setPosition(new LatLng(55.758818, 37.620587));
                }
            }
        );

        //Setting up drawer
        // Get views
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // Each drawer open, close and state change invalidates the menu so onPrepareOptionsMenu
        // runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }
        };

        // Each row is the text of an entry in the application's routeList; onItemClick takes the
        // route number from the text before the first "(".
        ListAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NextbusApplication.getApplication().routeList);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(this);

        // Bind the drawer to the menu
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The home button shows the drawer icon; mDrawerToggle consumes its taps at the start of
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
    }

    /**
     * Registers the app key before the AdLayout is created, then appends a full-size ad view to
     * mainLayout and requests an ad with default targeting options.
     */
    private void AddAdView() {
        //Add amazon ad
        AdRegistration.setAppKey(TransitApplication.getAmazonAdunitId());
        mAdLayout = new AdLayout(this);
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        layout.addView(mAdLayout, lp);

        AdTargetingOptions adOptions = new AdTargetingOptions();
        mAdLayout.loadAd(adOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStreetViewPanoramaView.onResume();
    }

    @Override
    protected void onPause() {
        // The panorama view is paused before the activity's own pause and destroyed before
        // super.onDestroy, matching its onCreate and onResume calls.
        mStreetViewPanoramaView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdLayout != null) {
            mAdLayout.destroy();
        }
        // dbAdapter stays null until the location markers have been loaded, hence the check.
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        mStreetViewPanoramaView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Placeholder only; onPrepareOptionsMenu replaces it with the real items once stops are
        // loaded.
        menu.clear();
        menu.add("Loading...");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        boolean result;
        if(!stopsLoaded) {
            menu.clear();
            menu.add("Loading...");
            menu.getItem(0).setEnabled(false);
            result = true;
        }
        else {
            // Rebuilt only while the placeholder is still showing, so later prepares keep the same
            // items and ids.
            if(menu.size() == 0 || menu.getItem(0).getTitle().equals("Loading...")) {
                menu.clear();

                //Check if the stop has a direction
                ArrayList<String> tmpDirs = new ArrayList<>();
                // Gives each distinct non-empty direction an id in order of first appearance, e.g.
                // stops with Inbound, Outbound, Inbound get ids 0, 1, 0; stops with an empty
                // direction keep the id they already had.
                for (int i = 0; i < stopMarkers.size(); i++) {
                    String tmpStopDir = stopMarkers.get(i).getStopDirection();
                    if (!tmpStopDir.isEmpty()) {
                        if(!tmpDirs.contains(tmpStopDir)) tmpDirs.add(tmpStopDir);
                        stopMarkers.get(i).setStopDirId(tmpDirs.indexOf(tmpStopDir));
                    }
                }
                for(int i=0; i<tmpDirs.size(); i++) {
                    // Group 0 item ids equal the direction ids set above, which
                    // onOptionsItemSelected compares with each stop's getStopDirId.
                    menu.add(0, i, 0, "Show direction: " + tmpDirs.get(i));
                }
                // Groups 1 and 2 each hold one fixed item, so the switch in onOptionsItemSelected
                // can select by group id alone.
                menu.add(1, 0, 0, "Show all stops");
                menu.add(2, 0, 0, "Update bus locations");
            }
            result = super.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle is asked first so a home tap opens the drawer instead of reaching the
        // switch; every item is reported as handled.
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch(item.getGroupId()) {
                case 0:
                    for(int i=0; i<stopMarkers.size(); i++) {
                        // Stops with a negative direction id stay visible under every direction
                        // filter.
                        if(stopMarkers.get(i).getStopDirId() == item.getItemId() || stopMarkers.get(i).getStopDirId() < 0) {
                            stopMarkers.get(i).getMarker().setVisible(true);
                        }
                        else {
                            stopMarkers.get(i).getMarker().setVisible(false);
                        }
                    }
                    break;
                case 1:
                    for (int i = 0; i < stopMarkers.size(); i++) {
                        stopMarkers.get(i).getMarker().setVisible(true);
                    }
                    break;
                case 2:
                    // Ignored while a refresh is pending: vehiclesLoaded goes false here and back
                    // to true only in UpdateVehicleLocation.onPostExecute.
                    if(vehiclesLoaded) {
                        for (int i = 0; i < vehicleMarkers.size(); i++) {
                            // Markers are removed from the map before the list is cleared in
                            // place, so nothing for the old positions stays drawn.
                            vehicleMarkers.get(i).getMarker().remove();
                        }
                        vehicleMarkers.clear();
                        vehiclesLoaded = !vehiclesLoaded;
                        new UpdateVehicleLocation().execute("");
                    }
                    break;
                case 3:
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(TTC_BASEURL + routeNum + TTC_ENDURL));
                    startActivity(browserIntent);
                    break;
            }

        }
        return true;
    }

    /**
     * Sends a GET with redirects followed and returns the body stream only for status 200,
     * otherwise null. A non-HTTP URL, or any exception while connecting or reading the status,
     * surfaces as IOException, the latter carrying the URL.
     */
    static InputStream OpenHttpConnection(String urlStr) throws IOException {
        InputStream in = null;
        URL url = new URL(urlStr);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Connection is not HTTP");

        try{
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception e)
        {
            Log.d("Networking",e.getLocalizedMessage());
            throw new IOException("Error connecting to URL: " + urlStr);
        }
        return in;
    }

    /**
     * Builds one bracketed line per prediction for the given route tag and stop id. An IOException
     * while fetching or reading is logged and swallowed, and an empty result becomes "Predictions
     * not available!".
     */
    static String StopPredictionPullParser(String rte, int sid) throws XmlPullParserException, IOException
    {
        String strPredictions = "";

        try (InputStream in = OpenHttpConnection("http://webservices.nextbus.com/service/publicXMLFeed?command=predictions&a=" + TransitApplication.getAgency() + "&stopId=" + sid + "&routeTag=" + rte))
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp;

            xpp = factory.newPullParser();
            xpp.setInput(in, null);
            int eventType = xpp.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("predictions"))
                {
                    Log.d("TestAsync", "Found a <predictions> tag");
                    // A predictions element carrying dirTitleBecauseNoPredictions has no
                    // prediction children, so it adds nothing.
                    if(xpp.getAttributeValue(null, "dirTitleBecauseNoPredictions") != null) {
                        Log.d("TestAsync", "Encountered dirTitleBecauseNoPredictions");
                    }
                    else {
                        Log.d("TestAsync", "Passed dirTitleBecauseNoPredictions check");
                        // Relies on the nesting predictions, direction, prediction: both nextTag
                        // calls land on start tags, the second on the first prediction.
                        xpp.nextTag(); //direction
                        xpp.nextTag(); //prediction
                        //Read predictions until a non-prediction tag is reached
                        while(xpp.getName().equals("prediction")) {
                            Log.d("TestingAsync", "Inside a prediction");
                            long tmpEpoch;
                            String tmpBranch;

                            //get epoch time and branch (if it exists)
                            tmpEpoch = Long.parseLong(xpp.getAttributeValue(null, "epochTime"));
                            String minutes = xpp.getAttributeValue(null, "minutes");
                            tmpBranch = xpp.getAttributeValue(null, "branch");
                            tmpBranch = tmpBranch == null ? "" : " - Branch " + tmpBranch;

                            //Format time
                            SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm a");
                            String normalDate = dateformat.format(new Date(tmpEpoch));

                            //Concatenate time to string overall
                            strPredictions += "[" + normalDate + tmpBranch + " - " + minutes + " minutes]\n";

                            // A prediction element gives a start and an end tag; after the end
                            // this moves to the next prediction, or to the closing direction tag,
                            // whose name ends the loop.
                            if (xpp.nextTag() == XmlPullParser.END_TAG)
                                xpp.nextTag(); //Skip past the end tag to the next start tag
                        }
                    }
                }
                eventType = xpp.next();
            }
        }
        catch(IOException e)
        {
            Log.d("RouteMapActivity",e.getLocalizedMessage());
        }

        if(strPredictions.isEmpty()) strPredictions = "Predictions not available!";
        return strPredictions;
    }

    /**
     * Appends one BusStopMarker per vehicle element to the given list, reusing its fields: stop id
     * 0, the predictable attribute in the tag slot, "Vehicle ID#" plus the id as title, and the
     * heading string as direction. It runs on the background thread and touches only the list
     * passed in.
     */
    private void VehicleLocPullParser(String rte, ArrayList<BusStopMarker> vehicleMarkers) throws XmlPullParserException, IOException
    {
        try (InputStream in = OpenHttpConnection("http://webservices.nextbus.com/service/publicXMLFeed?command=vehicleLocations&a=" + TransitApplication.getAgency() + "&t=0&r=" + rte)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp;
            xpp = factory.newPullParser();
            xpp.setInput(in, null);

            int eventType = xpp.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG)
                {
                    if(xpp.getName().equals("vehicle"))
                    {
                        double tmpLat, tmpLong;
                        String tmpDir, tmpId, tmpTag;

                        tmpLat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
                        tmpLong = Double.parseDouble(xpp.getAttributeValue(null, "lon"));
                        tmpDir = xpp.getAttributeValue(null, "heading");
                        tmpId = xpp.getAttributeValue(null, "id");
                        tmpTag = xpp.getAttributeValue(null, "predictable");

                        LatLng tmpLoc = new LatLng(tmpLat, tmpLong);

                        Log.d("TestingAsync", "<vehicle> attributes gathered");

                        vehicleMarkers.add(new BusStopMarker(0, tmpTag, "Vehicle ID#" + tmpId, tmpLoc, tmpDir));
                    }
                }
                eventType = xpp.next();
            }
        }
        catch(IOException e)
        {
            Log.d("RouteMapActivity", e.getLocalizedMessage());
        }
    }

    /**
     * Reads the terse routeConfig reply in two passes over one stream: first the stop elements
     * with a stopId become markers with an empty direction, then the direction elements' nested
     * stop references, matched by tag, set each marker's direction name.
     */
    private void StopListPullParser(String rte, ArrayList<BusStopMarker> stopMarkers) throws XmlPullParserException, IOException
    {
        //Get inputstream
        try (InputStream in = OpenHttpConnection("http://webservices.nextbus.com/service/publicXMLFeed?command=routeConfig&a=" + TransitApplication.getAgency() + "&r=" + rte + "&terse")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp;
            xpp = factory.newPullParser();
            xpp.setInput(in, null);
            int eventType = xpp.getEventType();

            //First loop gets all of the lat and lon for all the stops; a reply without stops has none
            while (true) {
                eventType = xpp.next();
                // Returning here leaves the list empty, which InitializeBusStops handles by
                // skipping the camera move.
                if (eventType == XmlPullParser.END_DOCUMENT) return;
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("stop")) {
                    break;
                }
            }
            //Once the tag is hit, the loop can start
            while(xpp.getName().equals("stop")) {

                // Stops without a stopId are not kept but are still stepped over below.
                if(xpp.getAttributeValue(null, "stopId") != null)
                {
                    String tmpTag, tmpTitle;
                    int tmpStopId;
                    double tmpLat, tmpLon;

                    tmpTag = xpp.getAttributeValue(null, "tag");
                    tmpTitle = xpp.getAttributeValue(null, "title");
                    tmpLat = Double.parseDouble(xpp.getAttributeValue(null, "lat"));
                    tmpLon = Double.parseDouble(xpp.getAttributeValue(null, "lon"));
                    tmpStopId = Integer.parseInt(xpp.getAttributeValue(null, "stopId"));
                    LatLng tmpPosition = new LatLng(tmpLat, tmpLon);

                    stopMarkers.add(new BusStopMarker(tmpStopId, tmpTag, tmpTitle, tmpPosition, ""));
                }

                // Each stop element gives a start then an end tag; the second nextTag reaches the
                // next sibling start tag, and the loop ends when that tag is not a stop, leaving
                // eventType on it.
                if (xpp.nextTag() == XmlPullParser.END_TAG) {
                    eventType = xpp.nextTag(); //Skip past the end tag to the next start tag
                }
            }

            //Second loop puts all the stops together into directions
            while (eventType == XmlPullParser.START_TAG && xpp.getName().equals("direction")) {

                //Get the direction
                String tmpDir = xpp.getAttributeValue(null, "name");
                xpp.nextTag(); //stop tag within direction

                while(xpp.getName().equals("stop"))
                {
                    //Change the stopmarker's direction
                    String tmpTag = xpp.getAttributeValue(null, "tag");
                    // Linear search by tag; setting i to the size stops after the first match, so
                    // when tags repeat only the first such marker is updated.
                    for(int i=0; i<stopMarkers.size(); i++)
                    {
                        //Set the correct direction name
                        if(stopMarkers.get(i).getStopTag().equals(tmpTag))
                        {
                            stopMarkers.get(i).setStopDirection(tmpDir);
                            i = stopMarkers.size();
                        }
                    }

                    // After the last stop in a block this lands on the direction's end tag, whose
                    // name ends the inner loop.
                    if(xpp.nextTag() == XmlPullParser.END_TAG)
                    {
                        xpp.nextTag(); //If the end of a block is found, skip to next
                    }
                }
                // Moves to the next sibling; any start tag other than direction, or an end tag,
                // ends the second pass.
                eventType = xpp.nextTag();
            }
            while (xpp.next() != XmlPullParser.END_DOCUMENT);
        }
        catch(IOException e)
        {
            Log.d("RouteMapActivity", e.getLocalizedMessage());
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the panel, which also triggers onPanelHidden to drop the map
        // padding.
        panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelExpanded(View panel) {
        // Pads the map's bottom by the panel's layout height so map controls and camera centring
        // stay above the panel.
        map.setPadding(0, 0, 0, panel.getLayoutParams().height);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        map.setPadding(0, 0, 0, panel.getLayoutParams().height);
    }


    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {
        map.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        String tmpRouteNum = ((TextView)view).getText().toString();
        // Keeps everything before the first "(", e.g. "57 (Main)" gives "57 " with its trailing
        // space; text without "(" makes substring throw.
        routeNum = tmpRouteNum.substring(0, tmpRouteNum.indexOf("("));

        //Setup title and clear map
        setTitle("Route #" + routeNum);
        // map.clear() drops every marker, including the location markers; the new lists make any
        // running task for the old route discard its result.
        map.clear();
        stopMarkers = new ArrayList<>();
        vehicleMarkers = new ArrayList<>();

        new InitializeBusStops().execute("");
        new UpdateVehicleLocation().execute("");

        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Queries dbAdapter for entries within the map's current visible bounds and adds a coffee-icon
     * marker for each usable one. It reads the map projection, so it runs on the main thread from
     * the task's onPostExecute.
     */
    private void AddStarbucks() {
        LatLngBounds curScreen = map.getProjection().getVisibleRegion().latLngBounds;

        // Held in the field so onDestroy can close it.
        dbAdapter = new StarbucksFeedDbAdapter(this).open(this);
        starbucks = dbAdapter.getStarbucks(curScreen.southwest.latitude, curScreen.southwest.longitude,
                curScreen.northeast.latitude, curScreen.northeast.longitude);

        for(LocationFeed feed : starbucks) {
            // Entries whose coordinate text is "0", or whose value parses to zero such as "0.0",
            // are skipped as having no real position.
            if(feed.getLon().equals("0") || feed.getLat().equals("0")) {
                Log.i("MapView", "No a valid map point");
                continue;
            }
            float lon = Float.parseFloat(feed.getLon());
            float lat = Float.parseFloat(feed.getLat());

            if( lon == 0.0 || lat == 0.0) {
                Log.i("MapView", "No a valid map point");
                continue;
            }

            LatLng camera = new LatLng(lat, lon);

            map.addMarker(new MarkerOptions().position(camera).title(feed.getName()).snippet(feed.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.coffee)));
        }
    }

    /**
     * The background step returns at once; the marker loading happens in onPostExecute on the main
     * thread.
     */
    class LoadStarbucksTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... unused) {
            return null;
        }

        @Override
        protected void onProgressUpdate(String... item) {
        }

        @Override
        protected void onPostExecute(Void unused) {
            AddStarbucks();
        }
    }

    private class UpdateVehicleLocation extends AsyncTask<String, Void, String> {
        //The route and list this task was started for; choosing another route gives the activity new ones
        final String routeNum = RouteMapActivity.this.routeNum;
        final ArrayList<BusStopMarker> vehicleMarkers = RouteMapActivity.this.vehicleMarkers;

        @Override
        protected String doInBackground(String... urls)
        {
            try {
                VehicleLocPullParser(routeNum, vehicleMarkers);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // A different list means the route changed after this task started, and map.clear()
            // already removed everything for the old route.
            if (vehicleMarkers != RouteMapActivity.this.vehicleMarkers) return;
            for(int i=0; i<vehicleMarkers.size(); i++) {
                LatLng tmpPosition = vehicleMarkers.get(i).getStopLocation();
                String tmpTitle = vehicleMarkers.get(i).getStopTitle();
                // The heading text must parse as a number; negative values are shown as
                // unavailable.
                double tmpDeg = Double.parseDouble(vehicleMarkers.get(i).getStopDirection());
                String tmpDir;
                if(tmpDeg>=0) {
                    // Example: heading 100 gives 100 / 45 = 2.22, rounded to 2, East; heading 350
                    // gives 7.78, rounded to 8, the trailing North.
                    tmpDir = CARDINALDIRECTIONS[(int)Math.round(tmpDeg%360 / 45)];
                }
                else tmpDir = "unavailable";
                String tmpSnippet = "Current direction: " + tmpDir;
                // The tag slot holds the predictable attribute; any text other than exactly "true"
                // adds the warning.
                if(!vehicleMarkers.get(i).getStopTag().equals("true")) tmpSnippet += " - vehicle currently unpredictable";
                Marker tmpMarker = map.addMarker(new MarkerOptions().position(tmpPosition).title(tmpTitle).snippet(tmpSnippet)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.nextbus36)));
                vehicleMarkers.get(i).setMarker(tmpMarker);
            }
            vehiclesLoaded = true;
        }
    }

    /**
     * Fetches predictions for the tapped stop, writes them into that marker's snippet, then opens
     * the panel and moves the street view to the stop. selectedStopId is read from the activity
     * when the background step runs, and selectedMarker when the result is posted.
     */
    private class UpdateStopPrediction extends AsyncTask<String, Void, String> {
        //The route and stops this task was started for; choosing another route gives the activity new ones
        final String routeNum = RouteMapActivity.this.routeNum;
        final ArrayList<BusStopMarker> stopMarkers = RouteMapActivity.this.stopMarkers;

        @Override
        protected String doInBackground(String... urls) {
            // Kept as the result when the parser throws something other than a swallowed
            // IOException.
            String predictions="Predictions not available!";
            try {
                predictions = StopPredictionPullParser(routeNum, selectedStopId);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return predictions;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the update when the route changed, since these markers were cleared from the
            // map.
            if (stopMarkers != RouteMapActivity.this.stopMarkers) return;
            stopMarkers.get(selectedMarker).getMarker().setSnippet(result);
            // Showing the info window again redraws it with the new snippet.
            stopMarkers.get(selectedMarker).getMarker().showInfoWindow();
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            mStreetViewPanorama.setPosition(stopMarkers.get(selectedMarker).getMarker().getPosition());
        }
    }

    private class InitializeBusStops extends AsyncTask<String, Void, String>
    {
        //The route and list this task was started for; choosing another route gives the activity new ones
        final String routeNum = RouteMapActivity.this.routeNum;
        final ArrayList<BusStopMarker> stopMarkers = RouteMapActivity.this.stopMarkers;

        @Override
        protected String doInBackground(String... urls)
        {
            try
            {
                StopListPullParser(routeNum, stopMarkers);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (stopMarkers != RouteMapActivity.this.stopMarkers) return;
            // Collects every stop position so the camera can frame the whole route.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for(int i=0; i<stopMarkers.size(); i++) {
                LatLng tmpPosition = stopMarkers.get(i).getStopLocation();
                String tmpTitle = stopMarkers.get(i).getStopTitle();
                Marker tmpMarker = map.addMarker(new MarkerOptions().position(tmpPosition).title(tmpTitle)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.busstop)));
                stopMarkers.get(i).setMarker(tmpMarker);
                builder.include(tmpMarker.getPosition());
            }
            // Lets the menu rebuild with direction filters now that directions are parsed.
            invalidateOptionsMenu();
            //Bounds can only be built when at least one stop was loaded
            if (stopMarkers.size() > 0) {
                // 10 is the padding in pixels kept between the route bounds and the map edges.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 10);
                map.moveCamera(cu);
            }
            // Set after the markers exist, so onPrepareOptionsMenu finds directions on every stop
            // it reads.
            stopsLoaded = true;
        }
    }
}
