/*
 * Hosts a tabbed editor for one protocol, identified by the "PROTID" extra, with a header tab
 * followed by measurement-value tabs on a ViewPager built in code. Value fragments call back
 * through onMvalueListChange or onRecyclerViewItemClicked, which start the editor activity for the
 * value's kind with a request code per kind. onActivityResult then finds the matching tab fragment
 * by its pager tag and reloads its list. A QR scan through an external scanner app imports data
 * into the protocol via the shared app object and refreshes the value tabs. The activity registers
 * itself on that app object when created.
 */
package com.fennetor.proton;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.fennetor.proton.helper.OnRecyclerViewItemClickListener;

import la.droid.qr.services.Services;

public class ProtocolEditActivity extends AppCompatActivity implements ProtocolEditMValueFragment.OnStartEditMvalueListener, OnRecyclerViewItemClickListener {
    /**
     * Shared application singleton; supplies the view type and QR import and holds a reference to
     * this activity.
     */
    public ProtonApp app;

    /**
     * Pager positions of the value tabs: the header sits at 0, and INSP to OSW take 1 to 6 when
     * every tab is added, so these must follow the addTab order in onCreate.
     */
    private static final int TAB_EDIT_INSP=1;
    private static final int TAB_EDIT_TNC=2;
    private static final int TAB_EDIT_TNS=3;
    private static final int TAB_EDIT_SWZ = 4;
    private static final int TAB_EDIT_RCD =5;
    private static final int TAB_EDIT_OSW =6;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them to decide
     * which tab to refresh.
     */
    private static final int ACTIVITY_RESULT_QR_DRDROID =0;
    private static final int ACTIVITY_RESULT_MVALUE_EDITED=1;
    private static final int ACTIVITY_RESULT_MVALUE_INSP_EDITED=2;
    private static final int ACTIVITY_RESULT_MVALUE_TNC_EDITED=3;
    private static final int ACTIVITY_RESULT_MVALUE_TNS_EDITED=4;
    private static final int ACTIVITY_RESULT_MVALUE_SWZ_EDITED=5;
    private static final int ACTIVITY_RESULT_MVALUE_RCD_EDITED=6;
    private static final int ACTIVITY_RESULT_MVALUE_OSW_EDITED=7;


    /**
     * Id of the protocol being edited; the header fragment reads it through getProtID.
     */
    private long m_ProtID;

    private ViewPager mViewPager;
    private ProtocolTabsAdapter mProtocolTabsAdapter;

    /**
     * Shows a fixed long toast for any message it receives and logs the message before passing it
     * to the default handling.
     */
    public Handler btHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "ProtocolEdit: Otrzymałem dane dodać linię pomiarową i wypełnić dane.", Toast.LENGTH_LONG).show();
            Log.d("INFO", String.format("Handler.handleMessage(): msg=%s", msg));
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a tag of the form android:switcher:<viewId>:<index>, for example viewId 7 and index 4
     * give "android:switcher:7:4"; onActivityResult looks fragments up by these tags.
     */
    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * In view type 2 only the header and OSW tabs are added, so OSW sits at position 1. Example:
     * view type 2 and tab 6 give 1; any other view type, or any other tab, returns the tab
     * unchanged.
     */
    private int GetTabNumber(int tab){
        int mOut=tab;
        // in view type 2 only the header and OSW tabs exist
        if((app.GetViewType()== 2)&&(tab==TAB_EDIT_OSW))
            mOut=TAB_EDIT_INSP;
        return mOut;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // One empty Bundle is shared as the arguments of every tab; tabs differ only by the last
        // addTab argument, the kind, with -1 for the header.
        final Bundle args=new Bundle();
        super.onCreate(savedInstanceState);
        app=ProtonApp.getInstance();
        // The pager needs a fixed id because the fragment tags built by makeFragmentName embed it.
        mViewPager=new ViewPager(this);
        mViewPager.setId(R.id.pager);
        setContentView(mViewPager);
        final ActionBar mactionBar=getSupportActionBar();
        // The order of the addTab calls below defines the tab positions the TAB_EDIT constants
        // rely on.
        mactionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mProtocolTabsAdapter=new ProtocolTabsAdapter(this, mViewPager);
        mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProtocolHeaderTitle)),ProtocolEditHeaderFragment.class, args,-1L);
        // View type 2 skips the five middle value tabs, leaving header and OSW.
        if (ProtonApp.getInstance().GetViewType()!= 2) {
            mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolINSPHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindINSP);
            mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolRITNCHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindTNC);
            mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolRITNSHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindTNS);
            mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolSWZHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindSSW);
            mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolRCDHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindRCD);
        }
        mProtocolTabsAdapter.addTab(mactionBar.newTab().setText(getString(R.string.strProcolOSWHeader)), ProtocolEditMValueFragment.class, args, ProtonApp.ProtKindOSW);
        // Without a PROTID extra, m_ProtID keeps its default of 0.
        Bundle extras=getIntent().getExtras();
        if (extras!=null) {
            m_ProtID=extras.getLong("PROTID");
        }
        setTitle(getString(R.string.strProtocolEditTitle));
        // Registers this activity on the app object so other code can reach it.
        app.protocolEditActivity=this;
    }

    @Override
    public void onSaveInstanceState(Bundle b, PersistableBundle pb)
    {
        // Stores the id under "m_ProtID" so onRestoreInstanceState can read it back.
        b.putLong("m_ProtID",m_ProtID);
        super.onSaveInstanceState(b, pb);
    }

    @Override
    public void onRestoreInstanceState(Bundle b, PersistableBundle pb)
    {
        super.onRestoreInstanceState(b, pb);
        m_ProtID=b.getLong("m_ProtID");
    }

    public long getProtID(){
        return m_ProtID;
    }

    /**
     * Returns false for the items listed here other than QR scan, so the framework passes them on
     * to fragment menu handlers; the header fragment, for example, handles home and save. QR scan
     * and unknown ids return true and are consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean mOut=true;
        switch (item.getItemId()) {
        case android.R.id.home:mOut=false;break;
        case R.id.itemSaveProtocol:mOut=false;break;
        case R.id.itemScanQRCode:scanQRCode();break;
        case R.id.itemAddDefaultInspValues:mOut=false;break;
        case R.id.itemMvaluesCalcTable:mOut=false;break;
        case R.id.itemAddMvalue:mOut=false;break;
        case R.id.itemAddMvalueGroup:mOut=false;break;
        case R.id.itemDellAllMvalues:mOut=false;break;
        case R.id.itemMvaluesLightPoints:mOut=false;break;
        }
        return mOut;
    }

    /**
     * Starts an external QR scanner through the "la.droid.qr.scan" action, asking for the complete
     * result; when no app handles the action, Services.qrDroidRequired is called instead.
     */
    public void scanQRCode(){
        Intent intent=new Intent("la.droid.qr.scan");
        intent.putExtra("la.droid.qr.complete", true);
        try{
            startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
        }catch (ActivityNotFoundException e) {
            Services.qrDroidRequired(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String mTag;
        ProtocolEditMValueFragment mFragment;
        // Stays -1 unless a non-empty scan result is imported, which makes the toast below report
        // no data.
        int mIndGroup=-1;
        if (requestCode == ACTIVITY_RESULT_QR_DRDROID){
            String qrResult=null;
            if (data!=null) {
                Bundle b = data.getExtras();
                if (b!=null){
                    qrResult = b.getString("la.droid.qr.result");
                    if(qrResult!=null && !qrResult.isEmpty()) {
                        // The import returns a count that drives the toast below.
                        mIndGroup = app.scanQRProtocol(m_ProtID, qrResult);
                        // Each value tab is refreshed only if its fragment is found; tabs whose
                        // fragment has not been created yield null and are skipped.
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_INSP));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_SWZ));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_RCD));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_TNS));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_TNC));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                        mFragment = (ProtocolEditMValueFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), TAB_EDIT_OSW));
                        if (mFragment != null) {
                            mFragment.updateListViewData();
                        }
                    }
                    // A positive count shows a toast saying that many circuits were added; zero or
                    // less shows "no data". Either toast appears only when the result carried
                    // extras.
                    if(mIndGroup>0)
                        Toast.makeText(getApplicationContext(), String.format("Dodano %d obwodów.", mIndGroup), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getApplicationContext(), String.format("Brak danych."), Toast.LENGTH_LONG).show();
                }
            }
        }
        // Each edit request refreshes only the tab of that kind; GetTabNumber corrects the OSW
        // position in view type 2. The result code is not checked, so the list reloads after a
        // cancelled edit as well.
        if (ACTIVITY_RESULT_MVALUE_SWZ_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_SWZ));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null) {
                mFragment.updateListViewData();
            }
        }
        if (ACTIVITY_RESULT_MVALUE_TNC_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_TNC));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null) {
                mFragment.updateListViewData();
            }
        }
        if (ACTIVITY_RESULT_MVALUE_TNS_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_TNS));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null)
                mFragment.updateListViewData();
        }
        if (ACTIVITY_RESULT_MVALUE_INSP_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_INSP));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null)
                mFragment.updateListViewData();
        }
        if (ACTIVITY_RESULT_MVALUE_RCD_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_RCD));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null)
                mFragment.updateListViewData();
        }
        if (ACTIVITY_RESULT_MVALUE_OSW_EDITED==requestCode){
            mTag=makeFragmentName(mViewPager.getId(), GetTabNumber(TAB_EDIT_OSW));
            mFragment=(ProtocolEditMValueFragment)getSupportFragmentManager().findFragmentByTag(mTag);
            if(mFragment!=null)
                mFragment.updateListViewData();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }

    /**
     * mGroup is one of the ProtonApp kind constants. The matching editor activity is started with
     * the value id under "ID" and that kind's request code; SSW values open the SWZ editor. Kinds
     * outside these six start nothing, and mIsGroup is not used here.
     */
    @Override
    public void onMvalueListChange(long mGroup,long mvalueID,long mIsGroup) {
        if(mGroup== ProtonApp.ProtKindSSW){
            Intent editMvalueSWZIntent=new Intent(this,ProtocolMvalueEditSWZActivity.class);
            editMvalueSWZIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueSWZIntent,ACTIVITY_RESULT_MVALUE_SWZ_EDITED);
        }else if(mGroup== ProtonApp.ProtKindTNS){
            Intent editMvalueTNSIntent=new Intent(this,ProtocolMvalueEditTNSActivity.class);
            editMvalueTNSIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueTNSIntent,ACTIVITY_RESULT_MVALUE_TNS_EDITED);
        }else if(mGroup== ProtonApp.ProtKindTNC){
            Intent editMvalueTNCIntent=new Intent(this,ProtocolMvalueEditTNCActivity.class);
            editMvalueTNCIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueTNCIntent,ACTIVITY_RESULT_MVALUE_TNC_EDITED);
        }else if(mGroup== ProtonApp.ProtKindINSP){
            Intent editMvalueINSPIntent=new Intent(this,ProtocolMvalueEditINSPActivity.class);
            editMvalueINSPIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueINSPIntent,ACTIVITY_RESULT_MVALUE_INSP_EDITED);
        }else if(mGroup== ProtonApp.ProtKindRCD){
            Intent editMvalueRCDIntent=new Intent(this,ProtocolMvalueEditRCDActivity.class);
            editMvalueRCDIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueRCDIntent,ACTIVITY_RESULT_MVALUE_RCD_EDITED);
        }else if(mGroup== ProtonApp.ProtKindOSW){
            Intent editMvalueOSWIntent=new Intent(this,ProtocolMvalueEditOSWActivity.class);
            editMvalueOSWIntent.putExtra("ID", mvalueID);
            startActivityForResult(editMvalueOSWIntent,ACTIVITY_RESULT_MVALUE_OSW_EDITED);
        }
    }

    @Override
    public void onRecyclerViewItemClicked(long mMvalueID,long mMvalueGroup,long mIsGroup){
        // Forwards recycler clicks, reordering the id and group into onMvalueListChange's
        // parameter order.
        onMvalueListChange(mMvalueGroup,mMvalueID,mIsGroup);
    }

}
