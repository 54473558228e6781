package com.symetor.stubs.eseal;

import static com.symetor.stubs.eseal.ESealServer.empty;
import static com.symetor.stubs.eseal.ESealServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.util.encoders.Hex;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The PDF and seal-image methods of the e-seal server replacement (ESealServer hands them on here), on PDFBox and
 * BouncyCastle. A PDF travels as Base64 of its bytes.
 * 1000 adds a signature field to page signPage (1-based, 0 is the first) at the placement: signPosition 1 at the
 * first word keyword ("0031" if there is none), 3 with x, y as fractions of the page, else x, y in points of a
 * 595-wide page, all from the top left to the seal's top left. The seal is a fifth of the page wide, 2.5 times as
 * wide as high, and shows the user's default seal image (a red frame without one). It answers the digest to sign:
 * the DER of the CMS signed attributes (content type, signing time, and the hash of the PDF's signed byte range,
 * SHA-1, SHA-256 or SM3 after signAlg), with fileUniqueId and the original's pdfFileCode (its SHA-256).
 * 2000 puts signData (the signature of that digest by the certificate of 1000) into a CMS SignedData, embeds it and
 * answers the signed PDF. 3000 answers verifiResult "01" when every signature holds and one covers the whole file,
 * else "02". 5000 renders each page to a PNG. 6000-6003 keep each user's seal images (the first saved is the
 * default), list them ("0010" with none), set the default and delete one. Pages and seal images are served at
 * url/img/n.
 */
public final class PdfSeals {
    private static final String OK = "0000", PARAM = "0001", NO_SEAL = "0010", NO_KEYWORD = "0031";
    private static final Provider BC = new BouncyCastleProvider();

    /** One user's seal images: their ids in the order saved, the default one, and the user's seal id. */
    public static final class Seals {
        public final String sealId = UUID.randomUUID().toString().replace("-", "");
        public final List<Integer> imgIds = new ArrayList<>();
        public int defaultId;
    }

    /** A PDF prepared by 1000, waiting for its signature. */
    private static final class Pending {
        byte[] pdf;
        int[] range;
        DERSet attrs;
        X509CertificateHolder cert;
        AlgorithmIdentifier sigAlg, digAlg;
    }

    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<String, Seals> seals = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private final String imgUrl;

    PdfSeals(HttpServer server, String url) {
        imgUrl = url + "/img/";
        String path = URI.create(imgUrl).getPath();
        server.createContext(path, exchange -> {
            byte[] body;
            synchronized (images) {
                String id = exchange.getRequestURI().getPath().substring(path.length());
                body = id.matches("[1-9][0-9]{0,8}") && Integer.parseInt(id) <= images.size()
                        ? images.get(Integer.parseInt(id) - 1) : null;
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body == null ? new byte[0] : body);
            }
        });
    }

    /** The seal images of the user of the business, or null. */
    public synchronized Seals seals(String businessCode, String userId) {
        return seals.get(businessCode + "/" + userId);
    }

    /** The answer to a method code of this part, or null for another code. */
    synchronized JSONObject handle(String methodCode, JSONObject req) throws Exception {
        String user = req.getString("businessCode") + "/" + req.getString("userId");
        Seals mine = seals.get(user);
        JSONObject out = result(OK, "成功");
        switch (methodCode) {
            case "1000":
                return prepare(req, mine);
            case "2000":
                return sign(req);
            case "3000":
                out.put("verifiResult", verify(decode(req.getString("pdfSignedFile"))) ? "01" : "02");
                return out;
            case "5000":
                try (PDDocument doc = Loader.loadPDF(decode(req.getString("pdfFile")))) {
                    JSONArray urls = new JSONArray();
                    for (int i = 0; i < doc.getNumberOfPages(); i++) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(new PDFRenderer(doc).renderImageWithDPI(i, 36), "png", png);
                        urls.add(imgUrl + store(png.toByteArray()));
                    }
                    out.put("pdfUrl", urls);
                }
                return out;
            case "6000":
                if (empty(req.getString("userId")) || empty(req.getString("sealImg"))) {
                    return result(PARAM, "参数错误");
                }
                mine = seals.computeIfAbsent(user, k -> new Seals());
                int saved = store(Base64.getMimeDecoder().decode(req.getString("sealImg")));
                mine.imgIds.add(saved);
                mine.defaultId = mine.defaultId == 0 ? saved : mine.defaultId;
                out.put("sealId", mine.sealId);
                out.put("imgId", saved);
                return out;
            case "6001":
                if (mine == null || mine.imgIds.isEmpty()) {
                    return result(NO_SEAL, "印章不存在");
                }
                JSONArray list = new JSONArray();
                for (int imgId : mine.imgIds) {
                    JSONObject seal = new JSONObject();
                    seal.put("imgId", imgId);
                    seal.put("sealImgUrl", imgUrl + imgId);
                    seal.put("isDefault", imgId == mine.defaultId ? 1 : 0);
                    list.add(seal);
                }
                out.put("sealId", mine.sealId);
                out.put("sealImgList", list);
                return out;
            case "6002":
            case "6003":
                Integer id = req.getInteger("imgId");
                String sealId = req.getString("sealId");
                if (mine == null || !mine.imgIds.contains(id) || !empty(sealId) && !sealId.equals(mine.sealId)) {
                    return result(NO_SEAL, "印章不存在");
                }
                if ("6002".equals(methodCode)) {
                    mine.defaultId = id;
                } else {
                    mine.imgIds.remove(id);
                    if (mine.defaultId == id) {
                        mine.defaultId = mine.imgIds.isEmpty() ? 0 : mine.imgIds.get(0);
                    }
                }
                out.put("sealId", mine.sealId);
                out.put("imgId", mine.defaultId);
                return out;
            default:
                return null;
        }
    }

    private JSONObject prepare(JSONObject req, Seals mine) throws Exception {
        byte[] original = decode(req.getString("pdfFile"));
        Pending p = new Pending();
        p.cert = new X509CertificateHolder(decode(req.getString("signCert")));
        String signAlg = empty(req.getString("signAlg")) ? "SHA1_RSA" : req.getString("signAlg");
        p.sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg.replace("_", "WITH"));
        p.digAlg = new DefaultDigestAlgorithmIdentifierFinder().find(p.sigAlg);
        try (PDDocument doc = Loader.loadPDF(original)) {
            int index = Math.max(req.getIntValue("signPage"), 1) - 1;
            PDRectangle box = doc.getPage(index).getMediaBox();
            float w = box.getWidth() / 5, h = w / 2.5f, x = req.getFloatValue("x"), y = req.getFloatValue("y");
            switch (req.getIntValue("signPosition")) {
                case 1:
                    float[] word = find(doc, index, req.getString("keyword"));
                    if (word == null) {
                        return result(NO_KEYWORD, "关键字不存在");
                    }
                    x = word[0];
                    y = word[1] - h / 2;
                    break;
                case 3:
                    x *= box.getWidth();
                    y *= box.getHeight();
                    break;
                default:
                    x *= box.getWidth() / 595;
                    y *= box.getWidth() / 595;
            }
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setSignDate(Calendar.getInstance());
            SignatureOptions options = new SignatureOptions();
            options.setPage(index);
            doc.addSignature(sig, options);
            List<PDSignatureField> fields = doc.getSignatureFields();
            PDAnnotationWidget widget = fields.get(fields.size() - 1).getWidgets().get(0);
            widget.setRectangle(new PDRectangle(box.getLowerLeftX() + x, box.getUpperRightY() - y - h, w, h));
            byte[] picture = mine == null || mine.defaultId == 0 ? null : images.get(mine.defaultId - 1);
            widget.setAppearance(appearance(doc, picture, w, h));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExternalSigningSupport external = doc.saveIncrementalForExternalSigning(out);
            byte[] content = external.getContent().readAllBytes();
            external.setSignature(new byte[0]);
            p.pdf = out.toByteArray();
            p.range = sig.getByteRange();
            ASN1EncodableVector attrs = new ASN1EncodableVector();
            attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
            attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
            attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(
                    MessageDigest.getInstance(p.digAlg.getAlgorithm().getId(), BC).digest(content)))));
            p.attrs = new DERSet(attrs);
        }
        String fileUniqueId = UUID.randomUUID().toString().replace("-", "");
        pending.put(fileUniqueId, p);
        JSONObject out = result(OK, "成功");
        out.put("fileUniqueId", fileUniqueId);
        out.put("digest", Base64.getEncoder().encodeToString(p.attrs.getEncoded(ASN1Encoding.DER)));
        out.put("pdfFileCode", code(original));
        return out;
    }

    /** The seal's look: the picture, or a red frame where there is none that PDFBox reads. */
    private static PDAppearanceDictionary appearance(PDDocument doc, byte[] picture, float w, float h) throws Exception {
        PDAppearanceStream stream = new PDAppearanceStream(doc);
        stream.setBBox(new PDRectangle(w, h));
        stream.setResources(new PDResources());
        PDImageXObject image = null;
        try {
            image = picture == null ? null : PDImageXObject.createFromByteArray(doc, picture, "seal");
        } catch (Exception notAPicture) {
            // The red frame below marks the place.
        }
        try (PDPageContentStream draw = new PDPageContentStream(doc, stream)) {
            if (image != null) {
                draw.drawImage(image, 0, 0, w, h);
            } else {
                draw.setStrokingColor(Color.RED);
                draw.addRect(1, 1, w - 2, h - 2);
                draw.stroke();
            }
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        return appearance;
    }

    /** Where the first word keyword starts on the page: x, and the baseline from the page's top; or null. */
    private static float[] find(PDDocument doc, int index, String keyword) throws Exception {
        float[][] at = new float[1][];
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                int i = empty(keyword) ? -1 : text.indexOf(keyword);
                if (at[0] == null && i >= 0) {
                    at[0] = new float[]{positions.get(i).getXDirAdj(), positions.get(i).getYDirAdj()};
                }
            }
        };
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        stripper.getText(doc);
        return at[0];
    }

    private JSONObject sign(JSONObject req) throws Exception {
        Pending p = pending.remove(req.getString("fileUniqueId"));
        if (p == null || empty(req.getString("signData"))) {
            return result(PARAM, "参数错误");
        }
        SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(p.cert.toASN1Structure())),
                p.digAlg, p.attrs, p.sigAlg, new DEROctetString(decode(req.getString("signData"))), null);
        SignedData signed = new SignedData(new DERSet(p.digAlg), new ContentInfo(CMSObjectIdentifiers.data, null),
                new DERSet(p.cert.toASN1Structure()), null, new DERSet(signer));
        byte[] hex = Hex.encode(new ContentInfo(CMSObjectIdentifiers.signedData, signed).getEncoded(ASN1Encoding.DER));
        System.arraycopy(hex, 0, p.pdf, p.range[1] + 1, hex.length);
        JSONObject out = result(OK, "成功");
        out.put("pdfSignedFile", Base64.getEncoder().encodeToString(p.pdf));
        out.put("pdfFileCode", code(p.pdf));
        return out;
    }

    private static boolean verify(byte[] pdf) throws Exception {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            boolean valid = true, whole = false;
            for (PDSignature sig : doc.getSignatureDictionaries()) {
                int[] range = sig.getByteRange();
                whole |= range[2] + range[3] == pdf.length;
                try {
                    // The first object of the contents: the zeros that pad the place for it follow.
                    CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)),
                            ContentInfo.getInstance(new ASN1InputStream(sig.getContents(pdf)).readObject()));
                    for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
                        X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates()
                                .getMatches(signer.getSID()).iterator().next();
                        valid &= signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
                    }
                } catch (Exception broken) {
                    valid = false;
                }
            }
            return valid && whole;
        }
    }

    private int store(byte[] image) {
        synchronized (images) {
            images.add(image);
            return images.size();
        }
    }

    private static String code(byte[] file) throws Exception {
        return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(file));
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64.getBytes(StandardCharsets.US_ASCII));
    }
}
