/*
 * Lists the cards found under the MMC device directory in an action-bar dropdown and fills a
 * summary view with the logo, model, manufacture date and size of the selected card. loadCards
 * rebuilds the dropdown names and cardUris in step, picks the first SD card (or else the first MMC
 * card) as selectedUri, and shows a no-card dialog when neither exists. Dropdown changes, the
 * details item, onStart and onRestart all work through selectedUri, and onRestart reloads only
 * when CardsChanged has flagged a change. onStart shows a EULA dialog until acceptance is stored
 * in preferences, and starts the ReportCards service only once it is.
 */
package com.meltadex.sdi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CardSummary extends SherlockActivity implements ActionBar.OnNavigationListener {
	
	/**
	 * Holds card URIs in the same order as the dropdown names, so a navigation position indexes
	 * straight into this list.
	 */
	private final List cardUris= new ArrayList(4);
	/**
	 * The card whose summary is shown; it is null after loadCards when no SD or MMC card exists,
	 * because other types are listed but never selected.
	 */
	private Uri selectedUri;
	
	/**
	 * Returns the action bar so that onCreate can switch it to list navigation after the adapter
	 * is set.
	 */
	private ActionBar loadCards() {
		final List cardNames= new ArrayList(4);
		cardUris.clear();
		selectedUri= null;
		// Clearing the shared flag here means a later onRestart reloads only for changes that
		// happen after this scan.
		CardsChanged.consumeChanged();

		File sysDevices = SysFiles.mmcDevices();
		// listFiles gives null when the directory is missing or unreadable; the lists then stay
		// empty and the no-card dialog shows.
		File[] sdCards= sysDevices.listFiles();
		
		if (sdCards != null) {
			String cardType;
			
			// SD cards are listed first, then MMC, then everything else
			for (File sdCard : sdCards) {
				cardType= new String(SysFiles.readBytes(new File(sdCard, "type"))).trim();
				
				if ( "SD".equals(cardType) ) {
					cardNames.add(cardType + " Card");
					Uri cardUri= Uri.fromFile(sdCard);
					cardUris.add(cardUri);
					if (null == selectedUri )
						selectedUri= cardUri;
				}
			}

			// The second pass adds MMC cards, and selectedUri takes the first of them only if no
			// SD card was found.
			for (File sdCard : sdCards) {
				cardType= new String(SysFiles.readBytes(new File(sdCard, "type"))).trim();

				if ( "MMC".equals(cardType) ) {
					cardNames.add(cardType + " Card");
					Uri cardUri= Uri.fromFile(sdCard);
					cardUris.add(cardUri);
					if (null == selectedUri )
						selectedUri= cardUri;
				}
			}

			// The third pass adds every remaining card, such as one shown as "SDIO Card"; the
			// contains check on the URI list skips cards already added.
			for (File sdCard : sdCards) {
					Uri sdCardUri= Uri.fromFile(sdCard);
					if (!cardUris.contains(sdCardUri)) {
						cardNames.add(new String(SysFiles.readBytes(new File(sdCard, "type"))).trim() + " Card");
						cardUris.add(Uri.fromFile(sdCard));
					}
			}
			
		}
		
		if (null == selectedUri)
			showDialog(DIALOG_NO_CARD);
		
		final ActionBar action_bar= getSupportActionBar();
		// Passing this activity as the listener routes dropdown changes to
		// onNavigationItemSelected.
		action_bar.setListNavigationCallbacks(new ArrayAdapter(this,
				R.layout.sherlock_spinner_dropdown_item, cardNames), this);
		
		return action_bar;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// A successful result replaces the selection with the returned URI, but the summary is not
		// redrawn here.
		case CardSummary.REQUEST_PICTURE:
			if (resultCode == RESULT_OK) 
			{
				selectedUri= data.getData();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override	  	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summary);
		// loadCards runs before list navigation is switched on, and the title is blanked so the
		// dropdown stands in for it.
		final ActionBar action_bar= loadCards();
		setTitle("");
		action_bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);		
	}

	/** The preferences that hold "eula_accepted". */
	final static String PREFERENCES= "SD Insight";

	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog.
	 */
	private final static int DIALOG_ABOUT= 0;
	private final static int DIALOG_EULA= 1;
	private final static int DIALOG_NO_CARD= 2;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case DIALOG_ABOUT:
			final AlertDialog.Builder about_builder= new AlertDialog.Builder(this);
			about_builder.setIcon(android.R.drawable.ic_dialog_info);
			about_builder.setTitle(R.string.about_title);
			about_builder.setMessage(R.string.about_msg);
			dialog= about_builder.create();
			break;
		case DIALOG_EULA: {
		    final AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setIcon(android.R.drawable.ic_dialog_info);
		    b.setTitle(R.string.eula_title);
		    b.setMessage(R.string.eula_msg);
		    // The dialog is not cancelable, so it can only close through Accept or Reject.
		    b.setCancelable(false);
		    
		    b.setPositiveButton("Accept", new EulaAcceptListener(this));
		    b.setNegativeButton("Reject", new EulaRejectListener(this));
		    
		    dialog= b.create();
		    } break;
		case DIALOG_NO_CARD: {
			final AlertDialog.Builder no_card_builder= new AlertDialog.Builder(this);
			no_card_builder.setIcon(android.R.drawable.ic_dialog_alert);
			no_card_builder.setTitle(R.string.no_card_title);
			no_card_builder.setMessage(R.string.no_card_msg);
			no_card_builder.setOnCancelListener(new NoCardCancelListener(this));
			no_card_builder.setNeutralButton(R.string.ok, new NoCardOkListener(this));
			dialog= no_card_builder.create();			
			}
			break;
		default:
			dialog= super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.card_summary, menu);
		return super.onCreateOptionsMenu(menu);
	}

	  
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean result;
		// Returns false, leaving the event unhandled, while no SD or MMC card is selected.
		if (null==selectedUri)
			result=false;
		else {
			Uri newUri= (Uri)this.cardUris.get(itemPosition);
			// Redraws only on a real change; right after loadCards, position 0 already equals
			// selectedUri because SD and MMC cards are listed first.
			if ( !selectedUri.equals(newUri) ) {
				selectedUri= newUri;
				showSelectedCard();
			}
			result= true;
		}

		return result;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result= true;
		switch (item.getItemId()) {
		case R.id.card_details:
			// The card may have been removed since the summary was drawn, and showSelectedCard
			// then reloads the list.
			if (!(new File(selectedUri.getPath())).isDirectory())
			{
				Toast.makeText(this, R.string.card_removed, Toast.LENGTH_SHORT).show();
				showSelectedCard();
			} else { 
				final Intent intent= new Intent(this, DeviceDetails.class);
				intent.setData(selectedUri);
				startActivity(intent);
			}
			break;
		case R.id.about:
			showDialog(DIALOG_ABOUT);
			break;
		default:
			Toast.makeText(this, "Default", Toast.LENGTH_SHORT).show();
			result= super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onRestart() {
		// Reloads only when CardsChanged has recorded a broadcast since the last consume.
		if ( CardsChanged.consumeChanged() ) {
			loadCards();
		}
		super.onRestart();
	}

	private final static int REQUEST_PICTURE= 99;

	private void showSelectedCard() {
		File card_dir= new File(selectedUri.getPath());
		// The directory vanished. loadCards reassigns selectedUri, so card_dir is rebuilt from the
		// new selection. With no SD or MMC card left it stays null and the no-card dialog shows.
		if ( !card_dir.isDirectory() ) {
			Toast.makeText(this, R.string.card_removed, Toast.LENGTH_SHORT).show();
			loadCards();
			if (null == selectedUri)
				return;
			card_dir= new File( selectedUri.getPath() );
		}
		
		// The type decides what is read: SD and MMC cards use their CID data, SDIO uses function
		// 1, and any other type leaves the views as they were.
		String cardType= new String(SysFiles.readBytes(new File(card_dir, "type"))).trim();

		final TextView card_size= (TextView)findViewById(R.id.card_size);

			final TextView manuf_date= (TextView)findViewById(R.id.manuf_date);
			final ImageView manuf_logo= (ImageView)findViewById(R.id.manuf_logo);
			final TextView model= (TextView)findViewById(R.id.model);
			if ("SD".equals(cardType)) {
				
			final CardIdRegister cid_register= new CardIdRegister(SysFiles.readText(new File(card_dir, "cid")));
			final ScrRegister scr_register= new ScrRegister(SysFiles.readText(new File(card_dir, "scr")));
			
			// The first CID byte, masked to 0..255, selects the logo, and any id not listed shows
			// the unknown image.
			switch ( cid_register.raw[0] & 0xff ) {
			case  0 : manuf_logo.setImageResource(R.drawable.invalid); break;
			case  1 : manuf_logo.setImageResource(R.drawable.panasonic); break;
			case  2 : manuf_logo.setImageResource(R.drawable.toshiba); break;
			case  3 : manuf_logo.setImageResource(R.drawable.sandisk); break;
			case  6 : manuf_logo.setImageResource(R.drawable.ritek); break;
			case  9 : manuf_logo.setImageResource(R.drawable.atp); break;
			case 19 : manuf_logo.setImageResource(R.drawable.kingmax); break;
			case 25 : manuf_logo.setImageResource(R.drawable.dynacard); break;
			case 26 : manuf_logo.setImageResource(R.drawable.pqi); break;
			case 27 : manuf_logo.setImageResource(R.drawable.samsung); break;
			case 29 : manuf_logo.setImageResource(R.drawable.adata); break;
			case 39 : manuf_logo.setImageResource(R.drawable.phison); break;
			case 40 : manuf_logo.setImageResource(R.drawable.barun); break;
			case 81 : manuf_logo.setImageResource(R.drawable.stec); break;
			case 93 : manuf_logo.setImageResource(R.drawable.swissbit); break;
			case 97 : manuf_logo.setImageResource(R.drawable.netlist); break;
			case 99 : manuf_logo.setImageResource(R.drawable.cactus); break;
			case 116 : manuf_logo.setImageResource(R.drawable.jiaelec); break;
			case 130: manuf_logo.setImageResource(R.drawable.jiang_tay_tech); break;
			case 131 : manuf_logo.setImageResource(R.drawable.netcom); break;
			case 132 : manuf_logo.setImageResource(R.drawable.strontium); break;
			default : manuf_logo.setImageResource(R.drawable.unknown);
			}

			manuf_date.setText(cid_register.manufactureDate());
			model.setText(cid_register.productName());
			
			
			} else 
				
			if ("MMC".equals(cardType)) {
				// CSD is parsed before CID because the MMC CID parser takes the spec version from
				// it.
				MmcCsdParser csd_register= new MmcCsdParser(SysFiles.readText(new File(card_dir, "csd")));
				
				MmcCidParser cid_register= new MmcCidParser(SysFiles.readText(new File(card_dir, "cid")), csd_register.specVersion());
				
				// This follows the same scheme as SD but with its own id table, and several ids
				// share one logo.
				switch ( cid_register.raw[0] & 0xff ) {
				case 0x15 : manuf_logo.setImageResource(R.drawable.samsung); break;
				case 0x02 :
				case 0x45 : manuf_logo.setImageResource(R.drawable.sandisk); break;
				case 0x90 : manuf_logo.setImageResource(R.drawable.hynix); break;
				case 0x70 : manuf_logo.setImageResource(R.drawable.kingston); break;
				case 0x11 : manuf_logo.setImageResource(R.drawable.toshiba); break;
				case 0xf4 : manuf_logo.setImageResource(R.drawable.bwin); break;
				case 0x13 :
				case 0xfe : manuf_logo.setImageResource(R.drawable.micron); break;
				case 0xfb : manuf_logo.setImageResource(R.drawable.swissbit); break;
				case 0x33 : manuf_logo.setImageResource(R.drawable.numonyx); break;
				default : manuf_logo.setImageResource(R.drawable.unknown);
				}
				
				manuf_date.setText(cid_register.manufactureDate());
				model.setText(cid_register.productName());
				
			} else  {
				
				if ( "SDIO".equals(cardType) ) {
					
					// Only SDIO function 1, the directory named <card>:1, is used for the summary.
					final File function1_dir= new File(card_dir, card_dir.getName() + ":1");
					if ( function1_dir.exists() ) {
						final String vendor_id_hex= SysFiles.readText(new File(function1_dir, "vendor"));
						
						final short vendor_id;
						// The vendor file may hold hex with a 0x prefix or decimal; "0x02d0"
						// becomes "02d0", parsed as 720, which selects the broadcom logo.
						if (vendor_id_hex.startsWith("0x")) {
							vendor_id = (short) Integer.parseInt(vendor_id_hex.substring(2), 16);
						} else {
							vendor_id = (short) Integer.parseInt(vendor_id_hex);
						}
						
						switch ( vendor_id ) {
						case 112 : manuf_logo.setImageResource(R.drawable.qualcomm); break;
						case 151 : 
						case 4172 : manuf_logo.setImageResource(R.drawable.ti); break;
						case 152 : manuf_logo.setImageResource(R.drawable.toshiba); break;
						case 720 : manuf_logo.setImageResource(R.drawable.broadcom); break;
						case 625 : manuf_logo.setImageResource(R.drawable.atheros); break;
						case 735 : manuf_logo.setImageResource(R.drawable.marvell); break;
						case 890 : manuf_logo.setImageResource(R.drawable.mediatek); break;
						default :
							manuf_logo.setImageResource(R.drawable.unknown);
						}
						String description;
						
						String device_id = SysFiles.readText(new File(
									function1_dir, "device"));
						
						String class_id_hex = SysFiles.readText(new File(
									function1_dir, "class"));
						
						// the hex prefix is taken from the vendor file
						byte class_id;
						if (vendor_id_hex.startsWith("0x")) {
							class_id = (byte) Integer.parseInt(class_id_hex.substring(2), 16);
						} else {
							class_id = (byte) Integer.parseInt(class_id_hex);
						}
						
						// Only classes 1 to 8 get a name appended; for device "0x4329" and class
						// "0x07" the model reads "0x4329: " followed by the name for 7.
						if ((class_id > 0x0) && (class_id <= 0x08)) {
							description = device_id + ": " + DeviceClassNames.name(class_id);
						} else {
							description = device_id;
						}
						model.setText(description);
					} else {
						// Without a function 1 directory, the logo and model show placeholders.
						manuf_logo.setImageResource(R.drawable.unknown);
						model.setText("[?]");
					}
					
					manuf_date.setText("N/A");
					// SDIO cards get "N/A" for size because the size block below runs only for SD
					// and MMC.
					card_size.setText("N/A");
				}
				
			}

			if ("SD".equals(cardType) || "MMC".equals(cardType)) {
				final long card_size_bytes= SysFiles.sizeOf(card_dir);
				// A negative result from sizeOf is treated as unknown and shown as "[?]".
				if ( card_size_bytes >= 0 ) {
					card_size.setText(SizeFormatter.format(card_size_bytes).trim());
				} else {
					card_size.setText("[?]");
				}
			}

	}
	
	@Override
	protected void onStart() {
		final SharedPreferences mySharedPreferences= getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// A missing preference counts as not accepted, so the EULA shows on every start until
		// acceptance is stored.
		final boolean eula_accepted= mySharedPreferences.getBoolean("eula_accepted", false);
		if ( !eula_accepted ) {
			showDialog(DIALOG_EULA);
		}
		
		final Intent intent= getIntent();
		// Data on the launching intent, when present, overrides whatever loadCards or a picture
		// result selected.
		if ( null != intent && null != intent.getData() ) {
			selectedUri= intent.getData();
		}
		if ( null != selectedUri ) {
			// The report service starts only when acceptance was already stored as this start
			// began.
			if ( eula_accepted ) { 
				getApplicationContext().startService(new Intent(
						getApplicationContext(), ReportCards.class));
			}
			showSelectedCard();				
		}

		super.onStart();
	}
}
