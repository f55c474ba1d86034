/*
 * Turns one button click into one API request. The command type fixed at construction selects
 * which of the simulator frame's input fields are read, how their text is converted, and which
 * JSON keys they fill. The resulting object is wrapped in an ApiResponse and passed to the frame's
 * controller send. Numeric fields go through parse helpers that rethrow with the offending text,
 * and list fields become JSON arrays of strings. Any exception raised while building or sending is
 * shown in red on the frame's message label instead of propagating. A conversion failure therefore
 * stops that click's request before send is reached.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiCommand;
import unnamed.ApiResponse;
import unnamed.TextUtils;

class RequestActionListener implements ActionListener {

    /**
     * This is set at construction, and it alone decides which branch actionPerformed takes.
     */
    ApiCommand type;
    /**
     * The user and language fields are read only by the Language branch.
     */
    String user;
    String language;
    final SimulatorFrame popup;

    RequestActionListener(SimulatorFrame popup, ApiCommand type, String user, String language)
	{
		this.popup = popup;
		this.type = type;
		this.user = user;
		this.language = language;
	}

    /**
     * Used for commands that need no user or language; a Language listener built this way would
     * send empty strings for both.
     */
    RequestActionListener(SimulatorFrame popup, ApiCommand type)
	{
		this.popup = popup;
		this.type = type;
		this.user = "";
		this.language = "";
	}

    /**
     * Field text is read at click time, so each click sends the frame's current input.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent)
	{
		try {

			switch (type)
			{
				case TransactionOpen:
				{
					JSONObject data = new JSONObject();
					// The language key is added only when text was typed, so an empty field sends
					// an empty object.
					if (popup.languageField.getText().length() > 0)
					{
						data.put("language", popup.languageField.getText());
					}
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionAddItem:
				{
					JSONObject data = new JSONObject();
					// barcode is always sent, even when empty. quantity and weight are optional,
					// but when present they must parse, or nothing is sent. Filling both sends
					// both keys.
					data.put("barcode", popup.barcodeField.getText());
					if (popup.quantityField.getText().length() > 0)
					{
						data.put("quantity", parseInteger(popup.quantityField.getText()));
					}
					if (popup.weightField.getText().length() > 0)
					{
						data.put("weight", parseDecimal(popup.weightField.getText()));
					}
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionRemoveItem:
				{
					JSONObject data = new JSONObject();
					// positionId is sent as the raw string, unlike the parsed numbers in other
					// branches.
					data.put("positionId", popup.removePositionIdField.getText());
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionChangeItemQuantity:
				{
					JSONObject data = new JSONObject();
					data.put("positionId", popup.changePositionIdField.getText());
					// quantity is required here: an empty field fails parseInteger and shows
					// "Error int conversion: " on the label.
					data.put("quantity", parseInteger(popup.changeQuantityField.getText()));
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionTaxId:
				{
					JSONObject data = new JSONObject();
					data.put("taxID", popup.taxIdField.getText());
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionTaxIdClear:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionAddItemDiscount:
				{
					JSONObject data = new JSONObject();
					data.put("positionId", popup.discountPositionIdField.getText());
					// value must parse as a double, while type is passed through as free text
					// without any check.
					data.put("value", parseDecimal(popup.itemDiscountValueField.getText()));
					data.put("type", popup.itemDiscountTypeField.getText());
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionAddDiscount:
				{
					JSONObject data = new JSONObject();
					data.put("value", parseDecimal(popup.discountValueField.getText()));
					data.put("type", popup.discountTypeField.getText());
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionAddCustomer:
				{
					JSONObject data = new JSONObject();
					data.put("cardCode", popup.customerCardCodeField.getText());
					data.put("telephoneNumber", popup.telephoneNumberField.getText());
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionSummary:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionCancel:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;

				}
				case TransactionPayment:
				{
					JSONObject data = new JSONObject();
					// paymentId must parse as an int and amount as a double. For example, an
					// amount typed as "12,50" fails Double.parseDouble and shows "Error float
					// conversion: 12,50".
					data.put("paymentId", parseInteger(popup.paymentIdField.getText()));
					data.put("amount", parseDecimal(popup.amountField.getText()));
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionClose:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case TransactionState:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetWeight:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetGroups:
				{
					JSONObject data = new JSONObject();
					// Both keys are always present as arrays built by toJsonArray, and every
					// element is a string.
					data.put("groupIds", toJsonArray(popup.groupIdField.getText()));
					data.put("groupNames", toJsonArray(popup.groupNameField.getText()));
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetProducts:
				{
					JSONObject data = new JSONObject();
					data.put("productIds", toJsonArray(popup.productIdField.getText()));
					data.put("names", toJsonArray(popup.productNameField.getText()));
					data.put("barcodes", toJsonArray(popup.productBarcodeField.getText()));
					data.put("groupIds", toJsonArray(popup.productGroupIdField.getText()));
					// A flags object is attached only when at least one box is ticked. Inside it,
					// only ticked boxes appear, each with the value true; unticked ones are left
					// out rather than sent as false.
					if (popup.ageRequiredCheckBox.isSelected() || popup.weightRequiredCheckBox.isSelected() || popup.quantityRequiredCheckBox.isSelected() || popup.priceRequiredCheckBox.isSelected() || popup.visualVerifyRequiredCheckBox.isSelected() || popup.lightWeightCheckBox.isSelected())
					{
						JSONObject flags = new JSONObject();
						if (popup.ageRequiredCheckBox.isSelected())
						{
							flags.put("isAgeRequired", popup.ageRequiredCheckBox.isSelected());
						}
						if (popup.weightRequiredCheckBox.isSelected())
						{
							flags.put("isWeightRequired", popup.weightRequiredCheckBox.isSelected());
						}
						if (popup.quantityRequiredCheckBox.isSelected())
						{
							flags.put("isQuantityRequired", popup.quantityRequiredCheckBox.isSelected());
						}
						if (popup.priceRequiredCheckBox.isSelected())
						{
							flags.put("isPriceRequired", popup.priceRequiredCheckBox.isSelected());
						}
						if (popup.visualVerifyRequiredCheckBox.isSelected())
						{
							flags.put("isVisualVerifyRequired", popup.visualVerifyRequiredCheckBox.isSelected());
						}
						if (popup.lightWeightCheckBox.isSelected())
						{
							flags.put("isLightWeight", popup.lightWeightCheckBox.isSelected());
						}
						data.put("flags", flags);
					}
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetConfigPOS:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetCashierOperations:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case GetPayments:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case Language:
				{
					JSONObject data = new JSONObject();
					// Uses the values given to the constructor, not any frame field.
					data.put("user", user);
					data.put("language", language);
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case CashierVerify:
				{
					JSONObject data = new JSONObject();
					// Each credential is added only when non-empty, so a card-only verification
					// sends just cardCode.
					if (popup.cashierLoginField.getText().length() > 0)
					{
						data.put("login", popup.cashierLoginField.getText());
					}
					if (popup.cashierPasswordField.getText().length() > 0)
					{
						data.put("password", popup.cashierPasswordField.getText());
					}
					if (popup.cashierCardCodeField.getText().length() > 0)
					{
						data.put("cardCode", popup.cashierCardCodeField.getText());
					}
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case CashierLogin:
				{
					JSONObject data = new JSONObject();
					// Follows the same optional-key pattern as CashierVerify, but reads the second
					// set of credential fields.
					if (popup.loginFieldSecond.getText().length() > 0)
					{
						data.put("login", popup.loginFieldSecond.getText());
					}
					if (popup.passwordFieldSecond.getText().length() > 0)
					{
						data.put("password", popup.passwordFieldSecond.getText());
					}
					if (popup.cardCodeFieldSecond.getText().length() > 0)
					{
						data.put("cardCode", popup.cardCodeFieldSecond.getText());
					}
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case CashierLogout:
				{
					JSONObject data = new JSONObject();
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				case CashierOperation:
				{
					JSONObject data = new JSONObject();
					// operationId is required and must parse as an int.
					data.put("operationId", parseInteger(popup.operationIdField.getText()));
					ApiResponse response = new ApiResponse(type, data);
					popup.controller.send(response);
					break;
				}
				// Commands without their own branch build nothing and send nothing.
				default:
					break;
			}

		} catch (Exception e) {
			// The message of a parse failure is the helper's own text, which names the input that
			// failed.
			popup.messageLabel.setText(e.getLocalizedMessage());
			popup.messageLabel.setForeground(new Color(255, 0, 0));
		}
	}

    /**
     * Any failure, including null text, becomes a checked Exception that names the text and drops
     * the original cause. Forms that Double.parseDouble accepts, such as "1e3" or "NaN", pass
     * through.
     */
    private double parseDecimal(String text) throws Exception
	{
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			throw new Exception("Error float conversion: " + text);
		}
	}

    /**
     * Decimals and values outside the int range are rejected. For example, "2.5" and "3000000000"
     * both report "Error int conversion: …".
     */
    private int parseInteger(String text) throws Exception
	{
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			throw new Exception("Error int conversion: " + text);
		}
	}

    // Splits semicolon-separated text into a JSON array
    private JSONArray toJsonArray(String text)
	{
		JSONArray result = new JSONArray();
		String[] items = TextUtils.split(text, ";");
		for (String item : items)
		{
			// Items are put as strings, so numeric ids arrive as JSON strings.
			result.put(item);
		}
		return result;
	}
	}
