/*
 * Resolves one mDNS service instance held in a CollectionBadges info. While the info still lacks
 * data, it asks for the service's SRV and TXT records and, once a server host name is known, for
 * that host's A and AAAA addresses. It also adds the matching cached records through addAnswer.
 * The constructor binds the info to the DNS instance and registers it as a listener for any
 * class-IN record about its qualified name; cancel removes that listener unless the info is
 * persistent. Both overrides receive a PvrAction and return one, threading it through every
 * addQuestion and addAnswer call.
 */
package mdns.resolver;

import mdns.impl.ApiModule;
import mdns.impl.CollectionBadges;
import mdns.impl.DividerItemDecoration2;
import mdns.impl.DnsRecord;
import mdns.impl.MemberSelectionUseCase;
import mdns.impl.PvrAction;

import java.io.IOException;

import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

public class ServiceInfoResolver extends BaseResolver {

    private final CollectionBadges _info;

    /**
     * Add a listener for a question.
     *
     * @param resolver the DNS instance this task runs on.
     * @param info     the ServiceInfo.
     */
    public ServiceInfoResolver(MemberSelectionUseCase resolver, CollectionBadges info) {
        // super must run first so that getDns() returns the resolver's DNS instance before the
        // info is bound to it and the listener is registered.
        super(resolver);
        this._info = info;
        // Bind the info to the DNS instance
        info.setDns(this.getDns());
        // Listen for answers to a question about the service
        this.getDns().addListener(_info, ApiModule.createQuestion(_info.getQualifiedName(), DNSRecordType.TYPE_ANY, DNSRecordClass.CLASS_IN, false));
    }

    @Override
    public boolean cancel() {
        boolean result = super.cancel();

        // A persistent info keeps its listener after cancellation, so it stays registered for
        // records about its name; a non-persistent one is removed.
        if (!_info.isPersistent()) {
            this.getDns().removeListener(_info);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String describe() {
        return "ServiceInfoResolver(" + (this.getDns() != null ? this.getDns().getName() : "") + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PvrAction addResolvedRecords(PvrAction out) throws IOException {
        // addAnswer may return a different PvrAction than it was given, so result is reassigned
        // after every call and the last one is returned.
        PvrAction result = out;

        if (!_info.hasData()) {
            // One timestamp is shared by every answer added in this pass.
            long      now           = System.currentTimeMillis();
            DividerItemDecoration2    dnsServiceRecord = (DividerItemDecoration2) this.getDns().getCache().getDnsEntry(_info.getQualifiedName(), DNSRecordType.TYPE_SRV, DNSRecordClass.CLASS_IN);
            result = addAnswer(result, dnsServiceRecord, now);
            DividerItemDecoration2    dnsServiceRecord2 = (DividerItemDecoration2) this.getDns().getCache().getDnsEntry(_info.getQualifiedName(), DNSRecordType.TYPE_TXT, DNSRecordClass.CLASS_IN);
            result = addAnswer(result, dnsServiceRecord2, now);
            // Address records are looked up only once the server host name is non-empty. Then
            // every cached A and every cached AAAA entry for that host is added.
            if (_info.getServer().length() > 0) {
                for (DnsRecord a : this.getDns()
                                            .getCache()
                                            .getDnsEntries(_info.getServer(), DNSRecordType.TYPE_A, DNSRecordClass.CLASS_IN)) {
                    result = addAnswer(result, (DividerItemDecoration2) a, now);
                }
                for (DnsRecord aaaa : this.getDns()
                                               .getCache()
                                               .getDnsEntries(_info.getServer(), DNSRecordType.TYPE_AAAA, DNSRecordClass.CLASS_IN)) {
                    result = addAnswer(result, (DividerItemDecoration2) aaaa, now);
                }
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PvrAction addQuestions(PvrAction out) throws IOException {
        PvrAction result = out;

        // Ask for the service's SRV and TXT records, then for its host addresses
        if (!_info.hasData()) {
            result = addQuestion(result, ApiModule.createQuestion(_info.getQualifiedName(), DNSRecordType.TYPE_SRV, DNSRecordClass.CLASS_IN, false));
            result = addQuestion(result, ApiModule.createQuestion(_info.getQualifiedName(), DNSRecordType.TYPE_TXT, DNSRecordClass.CLASS_IN, false));
            if (_info.getServer().length() > 0) {
                result = addQuestion(result, ApiModule.createQuestion(_info.getServer(), DNSRecordType.TYPE_A, DNSRecordClass.CLASS_IN, false));
                result = addQuestion(result, ApiModule.createQuestion(_info.getServer(), DNSRecordType.TYPE_AAAA, DNSRecordClass.CLASS_IN, false));
            }
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String describeQuery() {
        return "querying service info: " + (_info != null ? _info.getQualifiedName() : "null");
    }

}
