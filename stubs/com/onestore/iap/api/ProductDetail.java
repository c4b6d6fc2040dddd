// Stand-in for a ONE store product (com.onestore.iap.api.ProductDetail); the SDK only stores and
// reloads it as JSON, reading none of its fields.
package com.onestore.iap.api;

public class ProductDetail {
}
